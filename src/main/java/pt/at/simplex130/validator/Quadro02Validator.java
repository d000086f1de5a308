/*
 * Checks the invoice rows of a Quadro02 and gathers each failed rule as a coded
 * DeclValidationMessage in one ValidationResult, without stopping at the first failure. validate
 * first requires a non-empty row list. It then runs the per-row checks on each row in order, while
 * it adds up IVA and invoice totals and sorts product codes by type. Last come the table-wide
 * checks, which compare those sums and count rows and attachments. The entity type and NIF given
 * to the constructor choose which date and minimum-value rules apply. The running sums are
 * instance fields reset at the start of each validate call, so one instance serves one call at a
 * time.
 */
package pt.at.simplex130.validator;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.at.simplex130.model.rosto.Quadro02T1_LinhaBase;
import pt.at.simplex130.util.BemServicoEnum;
import pt.at.simplex130.util.BemServicoTipoEnum;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;
import pt.opensoft.field.EuroField;
import pt.opensoft.field.NifValidator;
import pt.opensoft.swing.handlers.FileHandlerModel;
import pt.opensoft.taxclient.gui.DeclValidationMessage;
import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Rule methods are named after the rule code they emit. The ones that return boolean report
 * whether a required field was present, so validateLine can skip the checks that depend on that
 * field.
 */
public class Quadro02Validator implements Validator<Quadro02> {

  /**
   * Bounds for the VAT rate implied by a row, taken as IVA divided by (total minus IVA).
   * validateL220 compares against them after scaling by the tolerances below.
   */
  static final double L220_IVA_MIN = 0.04;
  static final double L220_IVA_MAX = 0.23;
  /**
   * The lower test scales the implied rate up by 5% and the upper test scales it down by 5%, so
   * the accepted band is wider than the nominal bounds: rates from about 0.0381 (0.04 / 1.05) to
   * about 0.2421 (0.23 / 0.95) pass.
   */
  private static final double L220_IVA_MIN_TOLERANCE = 1.05;
  private static final double L220_IVA_MAX_TOLERANCE = 0.95;

  /**
   * Accepts one or more ASCII letters, digits, slashes, backslashes, underscores, dots or hyphens;
   * a space or an accented letter makes an invoice number fail L202.
   */
  private static final String DECLARATION_NUMBER_PATTERN = "[/\\\\a-zA-Z0-9\\_\\.\\-]+";
  private static final Integer DECLARATION_NUMBER_MAX_SIZE = 60;

  // Months of the current date in which TIPO_2 goods/services are accepted (L214)
  private static final int L214_ALLOWED_MONTHS[] = { Calendar.JANUARY, Calendar.FEBRUARY };
  /**
   * Lookup form of the allowed months for validateL214; only the keys are read, so each value just
   * repeats its key.
   */
  private static final Map<Integer, Integer> L214_ALLOWED_MONTHS_MAP = new HashMap<Integer, Integer>();
  static {
    for (Integer month : L214_ALLOWED_MONTHS) {
      L214_ALLOWED_MONTHS_MAP.put(month, month);
    }
  }

  /**
   * Joins invoice number, product code and NIF into the duplicate-detection key built by
   * validateL217.
   */
  private static final String FIELD_SEPARATOR = ";";
  /**
   * Written into the L217 key when a row has no NIF, so rows without NIF still match each other on
   * number and code.
   */
  private static final String EMPTY_NIF = "0";

  /**
   * Per-NIF minimum invoice total for entities C and D, checked by validateL227; a NIF that is
   * absent falls back to L227_MIN_DEFAULT. A NIF mapped to 0 never fails L227 with a non-negative
   * total.
   */
  static final Map<Long, Long> L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP = new HashMap<Long, Long>();

  static {
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(503320072L, 10000L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(507685326L, 10000L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(501615920L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(980226902L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(980267919L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(508462037L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(507815009L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(600039234L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(514797185L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(516613669L, 0L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(900230568L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(980017203L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004660L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004148L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770009085L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(501769331L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004164L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004601L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004156L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770009654L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004652L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770009581L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004180L, 9976L);
    L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.put(770004172L, 9976L);

  }

  /**
   * Minimum invoice total for entities C and D whose declarant NIF has no entry in the exception
   * map.
   */
  static final long L227_MIN_DEFAULT = 27000L;

  /**
   * Table-wide limits: rows per table (L244) and rows carrying an attachment (L252).
   */
  public static final Integer MAX_QUADRO02_SIZE = 300;
  public static final Integer MAX_QUADRO02_FILES = 50;
  /**
   * 204800 bytes is 200 × 1024, which matches the text shown to the user.
   */
  public static final long FILE_MAX_SIZE = 204800L;
  public static final String FILE_MAX_SIZE_DESCRIPTION = "200 KB";

  /**
   * Declarant NIFs of entity C that get the looser year rule L248 instead of the one-year rule
   * L247; only containsKey is used, so the values just repeat the keys.
   */
  static final Map<Long, Long> L248_NIF_EXCEPTION_MAP = new HashMap<Long, Long>();

  static {
    L248_NIF_EXCEPTION_MAP.put(980017203L, 980017203L);
    L248_NIF_EXCEPTION_MAP.put(900230568L, 900230568L);
    L248_NIF_EXCEPTION_MAP.put(770004660L, 770004660L);
    L248_NIF_EXCEPTION_MAP.put(770004148L, 770004148L);
    L248_NIF_EXCEPTION_MAP.put(770004164L, 770004164L);
    L248_NIF_EXCEPTION_MAP.put(770004601L, 770004601L);
    L248_NIF_EXCEPTION_MAP.put(501769331L, 501769331L);
    L248_NIF_EXCEPTION_MAP.put(770004156L, 770004156L);
    L248_NIF_EXCEPTION_MAP.put(770009085L, 770009085L);
    L248_NIF_EXCEPTION_MAP.put(770009654L, 770009654L);
    L248_NIF_EXCEPTION_MAP.put(770004652L, 770004652L);
    L248_NIF_EXCEPTION_MAP.put(770009581L, 770009581L);
    L248_NIF_EXCEPTION_MAP.put(503320072L, 503320072L);
    L248_NIF_EXCEPTION_MAP.put(770004180L, 770004180L);
    L248_NIF_EXCEPTION_MAP.put(507685326L, 507685326L);
  }

  /**
   * Declarant NIFs of entity D that get the year rule L250 instead of the one-year rule L249.
   */
  static final Map<Long, Long> L250_NIF_EXCEPTION_MAP = new HashMap<Long, Long>();

  static {
    L250_NIF_EXCEPTION_MAP.put(501769331L, 501769331L);
  }

  /**
   * Turns the 0-based row index into the 1-based row number shown in messages; index 0 gives "1".
   */
  private static String generateIndexString(int index) {
    return Integer.toString(index + 1);
  }

  /**
   * True when currentDate is strictly later than date plus n years. The years are added to a new
   * Date built from the argument, so the caller's date object is not shifted. Example: an invoice
   * dated one year and one day before currentDate returns true, while one dated exactly one year
   * before returns false.
   */
  private static boolean isOverYearsOld(Date date, int n, Date currentDate) {
    Date safeDate = new Date(date);
    safeDate.addYears(n);

    Date safeCurrentDate = new Date(currentDate);
    return safeCurrentDate.after(safeDate);
  }

  /**
   * Entity type code and declarant NIF fixed at construction; they select the date, NIF and
   * minimum-value rules. A null nif turns off the C/D date rules and L227.
   */
  private String entidade;
  private Long nif;
  /**
   * Running sums of row IVA and row totals, filled by validateL231L232Aux during the row loop and
   * read by validateL231/validateL232 afterwards.
   */
  private long sumIVA = 0;
  private long sumTotal = 0;

  public Quadro02Validator(String entidade, Long nif) {
    this.entidade = entidade;
    this.nif = nif;
  }

  /**
   * Returns a new ValidationResult on each call. If the row list is null or empty, it holds only
   * L233 and no other rule runs.
   */
  @Override
  public ValidationResult validate(Quadro02 quadro02) {
    // The sums persist on the instance, so they must be cleared here or a second call would add to
    // the first call's totals.
    sumIVA = 0;
    sumTotal = 0;

    // Read once so that every row's date rules compare against the same instant.
    Date currentDate = new Date();
    ValidationResult validationResult = new ValidationResult();

    if (validateL233(quadro02.getQuadro02T1(), validationResult)) {

      List<Quadro02T1_Linha> lQ02a_lista = quadro02.getQuadro02T1();

      List<Long> l235Anual = new ArrayList<Long>();
      List<Long> l235Monthly = new ArrayList<Long>();

      // Shared across all rows so that validateL217 can spot a repeated number/code/NIF
      // combination anywhere in the table.
      Set<String> l217Set = new HashSet<String>();

      for (int i = 0; i < lQ02a_lista.size(); i++) {
        Quadro02T1_Linha linha = lQ02a_lista.get(i);
        // Row messages refer to row i, so message order follows row order.
        validateLine(linha, validationResult, i, l217Set, currentDate);

        // Sums are taken even from rows that failed other rules; only null IVA or total values are
        // skipped.
        validateL231L232Aux(linha);
        validateL235Aux(linha, l235Anual, l235Monthly);
      }

      // These table-wide checks must run after the loop, because they need the completed sums and
      // code lists.
      validateL231(quadro02, validationResult);
      validateL232(quadro02, validationResult);
      validateL235(validationResult, l235Anual, l235Monthly);
      // The row-count limit is checked only after every row has been validated, so an oversized
      // table still gets all its per-row messages.
      validateL244(quadro02.getQuadro02T1(), validationResult);
      validateL252(quadro02.getQuadro02T1(), validationResult);
    }

    return validationResult;
  }

  private void validateLine(Quadro02T1_Linha line, ValidationResult validationResult, int index,
      Set<String> l217Set, Date currentDate) {
    // The format check L202 runs only when the invoice number is present.
    if (validateL201(line, validationResult, index)) {
      validateL202(line, validationResult, index);
    }
    // Date-age rules and the future-date rule L207 need a date; a missing date yields only L203.
    if (validateL203(line, validationResult, index)) {
      validateL204L205L206L247L248L249L250(line, validationResult, index, currentDate);

      validateL207(line, validationResult, index, currentDate);
    }
    validateL208(line, validationResult, index);
    validateL209(line, validationResult, index);
    validateL210(line, validationResult, index);
    validateL211(line, validationResult, index);
    // Code existence (L213), the month rule (L214) and the entity-code match (L236) run only when
    // a product code is present.
    if (validateL212(line, validationResult, index)) {
      validateL213(line, validationResult, index);
      validateL214(line, validationResult, index, currentDate);
      validateL236(line, validationResult, index);
    }
    // L217, L246 and L255 run on every row, whatever the earlier results.
    validateL217(line, validationResult, index, l217Set);
    // IVA sign and the rate-band check run only when IVA is present.
    if (validateL218(line, validationResult, index)) {
      validateL219(line, validationResult, index);
      validateL220(line, validationResult, index);
    }
    // Total sign and the minimum-value rules run only when the total is present.
    if (validateL221(line, validationResult, index)) {
      validateL222(line, validationResult, index);
      validateL227L228(line, validationResult, index);
    }
    validateL246(line, validationResult, index);
    validateDataL255(line, validationResult, index);
  }

  /**
   * Missing or empty invoice number yields L201; the return value tells validateLine whether to
   * run L202.
   */
  boolean validateL201(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    boolean result = true;
    if (StringUtil.isEmpty(line.getNumeroFatura())) {
      result = false;

      validationResult.add(new DeclValidationMessage("L201",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NUMEROFATURA) },
          new String[] { generateIndexString(index) }));
    }
    return result;
  }

  /**
   * Flags an invoice number that breaks DECLARATION_NUMBER_PATTERN or is longer than 60
   * characters; the limit is passed as a message parameter.
   */
  void validateL202(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (!StringUtil.isEmpty(line.getNumeroFatura())) {
      if (!Pattern.matches(DECLARATION_NUMBER_PATTERN, line.getNumeroFatura())
          || line.getNumeroFatura().length() > DECLARATION_NUMBER_MAX_SIZE) {
        validationResult.add(new DeclValidationMessage("L202",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NUMEROFATURA) },
            new String[] { generateIndexString(index), DECLARATION_NUMBER_MAX_SIZE.toString() }));
      }
    }
  }

  boolean validateL203(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    boolean result = true;
    if (line.getDataFatura() == null) {
      result = false;

      validationResult.add(new DeclValidationMessage("L203",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
          new String[] { generateIndexString(index) }));
    }
    return result;
  }

  /**
   * Chooses exactly one age rule per row from the entity type. For B, product type 1 or 6 goes to
   * L205 and type 2 goes to L206; other types and unknown codes get no age rule. For C and D, the
   * declarant NIF picks the looser or the one-year rule, and a null NIF skips both. Any other
   * entity, including an empty one, gets L204.
   */
  void validateL204L205L206L247L248L249L250(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {

    if (line.getDataFatura() != null) {

      if (ValidatorUtil.isTipo(entidade, EntidadeEnum.B)) {

        if (line.getCodigoBem() != null) {
          BemServicoTipoEnum tipo = ValidatorUtil.getTipoBemServico(line.getCodigoBem());
          if (tipo != null) {
            if (tipo.equals(BemServicoTipoEnum.TIPO_1) || tipo.equals(BemServicoTipoEnum.TIPO_6)) {
              /* L205 */
              validateL205(line, validationResult, index, currentDate);
            } else if (tipo.equals(BemServicoTipoEnum.TIPO_2)) {
              /* L206 */
              validateL206(line, validationResult, index, currentDate);
            }
          }
        }

      } else if (ValidatorUtil.isTipo(entidade, EntidadeEnum.C)) {

        if (nif != null) {
          if (L248_NIF_EXCEPTION_MAP.containsKey(nif)) {
            /* L248 */
            validateL248(line, validationResult, index, currentDate);
          } else {
            /* L247 */
            validateL247(line, validationResult, index, currentDate);
          }
        }        
        
      } else if (ValidatorUtil.isTipo(entidade, EntidadeEnum.D)) {

        if (nif != null) {
          if (L250_NIF_EXCEPTION_MAP.containsKey(nif)) {
            /* L250 */
            validateL250(line, validationResult, index, currentDate);
          } else {
            /* L249 */
            validateL249(line, validationResult, index, currentDate);
          }
        }        
        
      } else {

        /* L204 */
        validateL204(line, validationResult, index, currentDate);

      }
    }
  }

  /**
   * One-year age rule for entities outside B, C and D.
   */
  private void validateL204(Quadro02T1_Linha line, ValidationResult validationResult, int index,
      Date currentDate) {
    if (line.getDataFatura() != null) {
      if (isOverYearsOld(line.getDataFatura(), 1, currentDate)) {
        validationResult.add(new DeclValidationMessage("L204",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * One-year age rule for entity B with product type 1 or 6.
   */
  private void validateL205(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      if (isOverYearsOld(line.getDataFatura(), 1, currentDate)) {
        validationResult.add(new DeclValidationMessage("L205",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For entity B only, flags invoice dates later than a fixed cutoff at the last second of that
   * day. It does not depend on the current date.
   */
  protected void validateDataL255(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {

    if (ValidatorUtil.isTipo(entidade, EntidadeEnum.B)) {
      
      if (line.getDataFatura() != null) {
        if (!line.getDataFatura().beforeOrEquals(new DateTime(2017, 5, 30, 23, 59, 59))) {
          validationResult.add(new DeclValidationMessage("L255",
            "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) }));
        }
      }
      
    }
  }

  /**
   * For entity B with type-2 products, the invoice year must equal the current year minus one and
   * the month must come before Calendar.JULY; a date in the current year also fails.
   */
  private void validateL206(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      int lastYear = (currentDate.getYear() - 1);

      if ((line.getDataFatura().getYear() != lastYear)
          || (line.getDataFatura().getYear() == lastYear
              && ((line.getDataFatura().getMonth() < Calendar.JANUARY) || (line.getDataFatura().getMonth() >= Calendar.JULY)))) {

        validationResult.add(new DeclValidationMessage("L206",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * Flags invoice dates strictly after the instant captured at the start of validate.
   */
  void validateL207(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      if (line.getDataFatura().after(currentDate)) {
        validationResult.add(new DeclValidationMessage("L207",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For entities A and B, a row not marked imported must carry a NIF; a null import flag counts as
   * not imported.
   */
  void validateL208(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {    
    if (!StringUtil.isEmpty(entidade)
        && (ValidatorUtil.isTipo(entidade, EntidadeEnum.A) || ValidatorUtil.isTipo(entidade, EntidadeEnum.B))) {
      if ((line.getImportado() == null || !line.getImportado())) {
        if (line.getNifFatura() == null) {
          validationResult.add(new DeclValidationMessage("L208",
            "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NIFFATURA) },
              new String[] { generateIndexString(index) }));

        }
      }
    }
  }

  /**
   * For entities C and D, every row must carry a NIF, whether or not it is imported.
   */
  void validateL209(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {

    if (!StringUtil.isEmpty(entidade)
        && (ValidatorUtil.isTipo(entidade, EntidadeEnum.C) || ValidatorUtil.isTipo(entidade, EntidadeEnum.D))) {
      if (line.getNifFatura() == null) {
        validationResult.add(new DeclValidationMessage("L209",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NIFFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * Any NIF that is present must pass NifValidator, whatever the entity type.
   */
  void validateL210(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getNifFatura() != null) {
      if (!NifValidator.validate(line.getNifFatura())) {
        validationResult.add(new DeclValidationMessage("L210",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NIFFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For entities A and B, an imported row must not carry a NIF; together with L208 this makes the
   * import flag decide whether a NIF is required or forbidden.
   */
  void validateL211(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (!StringUtil.isEmpty(entidade)
        && (ValidatorUtil.isTipo(entidade, EntidadeEnum.A) || ValidatorUtil.isTipo(entidade, EntidadeEnum.B))) {
      if (line.getImportado() != null && line.getImportado()) {
        if (line.getNifFatura() != null) {
          validationResult.add(new DeclValidationMessage("L211",
            "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.IMPORTADO),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.NIFFATURA) },
              new String[] { generateIndexString(index) }));
        }
      }
    }
  }

  /**
   * Missing product code yields L212; the return value gates L213, L214 and L236.
   */
  boolean validateL212(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    boolean result = true;
    if (line.getCodigoBem() == null) {
      result = false;

      validationResult.add(new DeclValidationMessage("L212",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.CODIGOBEM) },
          new String[] { generateIndexString(index) }));
    }
    return result;
  }

  /**
   * Flags a product code that ValidatorUtil does not recognise.
   */
  void validateL213(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getCodigoBem() != null) {
      if (!ValidatorUtil.codBemServExistente(line.getCodigoBem())) {
        validationResult.add(new DeclValidationMessage("L213",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.CODIGOBEM) },
          new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For entity B and type-2 products, the row is flagged unless the current month is a key of
   * L214_ALLOWED_MONTHS_MAP.
   */
  void validateL214(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (!StringUtil.isEmpty(entidade)
        && line.getCodigoBem() != null) {
      Long codigoBem = line.getCodigoBem();
      if (ValidatorUtil.isTipo(entidade, EntidadeEnum.B)
          && ValidatorUtil.isCodigoTipoBem(codigoBem, BemServicoTipoEnum.TIPO_2)) {
        if (!L214_ALLOWED_MONTHS_MAP.containsKey(currentDate.getMonth())) {
          validationResult.add(new DeclValidationMessage("L214",
            "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.CODIGOBEM) },
              new String[] { generateIndexString(index) }));
        }
      }
    }
  }

  /**
   * The key is number;code;NIF (or ";0" without a NIF) in upper case. The first row with a key
   * registers it and each later row with the same key gets L217. Example: "ab1;5;123" then
   * "AB1;5;123" flags the second row. Rows lacking a number or a code are not tracked at all.
   */
  private void validateL217(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Set<String> l217Set) {
    if (!StringUtil.isEmpty(line.getNumeroFatura()) && line.getCodigoBem() != null) {
      StringBuilder builder = new StringBuilder();
      builder.append(line.getNumeroFatura());
      builder.append(FIELD_SEPARATOR);
      builder.append(line.getCodigoBem());
      builder.append(FIELD_SEPARATOR);
      if (line.getNifFatura() != null) {
        builder.append(line.getNifFatura());
      } else {
        builder.append(EMPTY_NIF);
      }
      if (!l217Set.add(builder.toString().toUpperCase())) {
        validationResult.add(new DeclValidationMessage("L217",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * Missing IVA yields L218; the return value gates L219 and L220.
   */
  boolean validateL218(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    boolean result = true;
    if (line.getValorIVA() == null) {
      result = false;

      validationResult.add(new DeclValidationMessage("L218",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORIVA) },
        new String[] { generateIndexString(index) }));
    }
    return result;
  }

  /**
   * IVA of zero or below yields L219.
   */
  void validateL219(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getValorIVA() != null && line.getValorIVA() <= 0) {
      validationResult.add(new DeclValidationMessage("L219",
        "aRosto.qQuadro02.tquadro02T1",
        new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORIVA) },
          new String[] { generateIndexString(index) }));
    }
  }

  /**
   * Rows here always have IVA; the total is checked again because L220 runs even when L221 failed.
   * Example: IVA 23 and total 123 give a base of 100, min 0.2415 and max 0.2185, so the row
   * passes. IVA 25 and total 125 give max 0.2375, above 0.23, so it fails. IVA 38 and total 1038
   * give min 0.0399, below 0.04, so it fails. The long values are combined with doubles, so equal
   * total and IVA divide by zero without an exception: a positive IVA gives infinity and fails the
   * upper bound.
   */
  void validateL220(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getValorIVA() != null && line.getValorTotalFatura() != null) {
      double taxaApuradaMin = (line.getValorIVA() * L220_IVA_MIN_TOLERANCE)
          / (line.getValorTotalFatura() - line.getValorIVA());
      double taxaApuradaMax = (line.getValorIVA() * L220_IVA_MAX_TOLERANCE)
          / (line.getValorTotalFatura() - line.getValorIVA());

      if (taxaApuradaMin < L220_IVA_MIN || taxaApuradaMax > L220_IVA_MAX) {
        validationResult.add(new DeclValidationMessage("L220",
          "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORIVA) },
          new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * Missing total yields L221; the return value gates L222 and the minimum-value rules.
   */
  boolean validateL221(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    boolean result = true;
    if (line.getValorTotalFatura() == null) {
      result = false;
      validationResult.add(new DeclValidationMessage("L221",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA) },
          new String[] { generateIndexString(index) }));
    }
    return result;
  }

  /**
   * A total of zero or below yields L222.
   */
  void validateL222(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getValorTotalFatura() != null && line.getValorTotalFatura() <= 0) {
      validationResult.add(new DeclValidationMessage("L222",
        "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA) },
          new String[] { generateIndexString(index) }));
    }
  }

  /**
   * Entities C and D are checked against a per-NIF minimum total (L227); every other recognised
   * entity is checked against a per-code minimum base (L228). An empty or unrecognised entity
   * skips both.
   */
  void validateL227L228(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (!StringUtil.isEmpty(entidade)) {
      EntidadeEnum entidadeEnum = ValidatorUtil.getEntidade(entidade);
      if (entidadeEnum != null) {
        if (entidadeEnum.equals(EntidadeEnum.C) || entidadeEnum.equals(EntidadeEnum.D)) {
          validateL227(line, validationResult, index);
        } else {
          validateL228(line, validationResult, index);
        }
      }
    }

    // A total of exactly zero also reaches validateL222 from validateLine, so such a row receives
    // two L222 messages.
    if (line.getValorTotalFatura() != null && line.getValorTotalFatura().equals(0L)) {
      validationResult.add(new DeclValidationMessage("L222",
        "aRosto.qQuadro02.tquadro02T1",
        new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA) },
        new String[] { generateIndexString(index) }));
    }

  }

  /**
   * The minimum comes from the exception map for the declarant NIF, or 27000 when the NIF is
   * absent. Example: a NIF not in the map with a total of 26999 fails, and one of 27000 passes.
   * The minimum is formatted with EuroField for the message.
   */
  private void validateL227(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if ((line.getValorTotalFatura() != null) && (nif != null)) {
      Long minimo = L227_NIF_EXCEPTION_MINIMUM_VALUE_MAP.get(nif);
      if (minimo == null) {
        minimo = L227_MIN_DEFAULT;
      }
      if (line.getValorTotalFatura() < minimo) {
        validationResult.add(new DeclValidationMessage("L227",
          "aRosto.qQuadro02.tquadro02T1",
        new String[] { Quadro02T1_Linha.generateLink(index),
          Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA) },
          new String[] { generateIndexString(index), new EuroField("", minimo).toString() }));
      }
    }
  }

  /**
   * L228 - Validação do valor da base tributável mínima por bem/serviço
   */
  private void validateL228(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    // The base is the total minus IVA. Example: total 150, IVA 30 and a configured minimum of 100
    // give a base of 120, so the row passes. When MinimumValueConfig has no minimum for this
    // entity and code, nothing is checked.
    if (line.getCodigoBem() != null && line.getValorIVA() != null && line.getValorTotalFatura() != null) {
      Long minimo = MinimumValueConfig.getMinValue(entidade, line.getCodigoBem());
      if (minimo != null) {
        if (line.getValorTotalFatura() - line.getValorIVA() < minimo) {
          validationResult.add(new DeclValidationMessage("L228",
            "aRosto.qQuadro02.tquadro02T1",
          new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.VALORTOTALFATURA),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.CODIGOBEM) },
            new String[] { generateIndexString(index), new EuroField("", minimo).toString() }));
        }
      }
    }
  }

  /**
   * A null declared IVA sum counts as 0. Example: rows with IVA 23 and 46 and no declared sum give
   * 0 against 69, so L231 is added.
   */
  private void validateL231(Quadro02 quadro02, ValidationResult validationResult) {
    long quadro02SomaIVA = quadro02.getSomaIVA() != null ? quadro02.getSomaIVA() : 0L;
    if (quadro02SomaIVA != sumIVA) {
      validationResult.add(new DeclValidationMessage("L231",
        "aRosto.qQuadro02",
          new String[] { "aRosto.qQuadro02.fsomaIVA" }));
    }
  }

  /**
   * Same comparison for the declared sum of invoice totals against the running total of row
   * totals.
   */
  private void validateL232(Quadro02 quadro02, ValidationResult validationResult) {
    long quadro02SomaValorFatura = quadro02.getSomaValorFatura() != null ? quadro02.getSomaValorFatura() : 0L;
    if (quadro02SomaValorFatura != sumTotal) {
      validationResult.add(new DeclValidationMessage("L232",
        "aRosto.qQuadro02",
          new String[] { "aRosto.qQuadro02.fsomaValorFatura" }));
    }
  }

  /**
   * Must run once per row before validateL231/validateL232; null values add nothing.
   */
  private void validateL231L232Aux(Quadro02T1_Linha line) {
    if (line.getValorIVA() != null) {
      sumIVA += line.getValorIVA();
    }
    if (line.getValorTotalFatura() != null) {
      sumTotal += line.getValorTotalFatura();
    }
  }

  /**
   * Gate for the whole validation: a null or empty row list yields L233 and returns false.
   */
  boolean validateL233(List<Quadro02T1_Linha> lines, ValidationResult validationResult) {
    boolean result = true;
    if (lines == null || lines.isEmpty()) {
      result = false;
      validationResult.add(new DeclValidationMessage("L233",
        "aRosto.qQuadro02",
          new String[] { "aRosto.qQuadro02" }));
    }
    return result;
  }

  /**
   * Emits a single table-level message only when entity B rows mix type-2 codes with codes of any
   * other type; both code lists, rendered as text, are the message parameters.
   */
  private void validateL235(ValidationResult validationResult, List<Long> l235Anual, List<Long> l235Monthly) {
    if (!l235Anual.isEmpty() && !l235Monthly.isEmpty()) {
      String anual = ValidatorUtil.generateBemServicosText(l235Anual);
      String monthly = ValidatorUtil.generateBemServicosText(l235Monthly);
      validationResult.add(new DeclValidationMessage("L235",
        "aRosto.qQuadro02",
          new String[] {},
          new String[] { anual, monthly }));
    }
  }

  /**
   * For entity B only, sorts each row's product code into the type-2 list or the list of all other
   * codes. The lists are ArrayLists, so a code repeated across rows appears once per row.
   */
  private void validateL235Aux(Quadro02T1_Linha line, List<Long> l235Anual, List<Long> l235Monthly) {
    if (line.getCodigoBem() != null && entidade != null && ValidatorUtil.isTipo(entidade, EntidadeEnum.B)) {
      long codigoBem = line.getCodigoBem();
      if (ValidatorUtil.isCodigoTipoBem(codigoBem, BemServicoTipoEnum.TIPO_2)) {
        l235Anual.add(codigoBem);
      } else {
        l235Monthly.add(codigoBem);
      }
    }
  }

  /**
   * Flags a product code that ValidatorUtil does not accept for the declarant's entity type; the
   * entity description goes into the message.
   */
  void validateL236(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (!StringUtil.isEmpty(entidade)) {
      if (line.getCodigoBem() != null) {
        EntidadeEnum entidadeEnum = ValidatorUtil.getEntidade(entidade);
        if (entidadeEnum != null) {
          if (!ValidatorUtil.isBemServTipo(line.getCodigoBem(), entidadeEnum)) {
            validationResult.add(new DeclValidationMessage("L236",
              "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index), Quadro02T1_Linha.generateLink(index,
                Quadro02T1_LinhaBase.Property.CODIGOBEM) },
              new String[] { generateIndexString(index), entidadeEnum.getDescricao() }));
          }
        }
      }
    }
  }

  /**
   * Flags a table with more than MAX_QUADRO02_SIZE rows; exactly 300 rows pass.
   */
  void validateL244(List<Quadro02T1_Linha> lines, ValidationResult validationResult) {
    if (lines != null && lines.size() > MAX_QUADRO02_SIZE) {
      validationResult.add(new DeclValidationMessage("L244",
        "aRosto.qQuadro02",
          new String[] { "aRosto.qQuadro02" },
          new String[] { MAX_QUADRO02_SIZE.toString() }));
    }
  }

  /**
   * The attachment is cast to FileHandlerModel and its pathname is measured on disk. File.length
   * returns 0 for a path that does not exist, so a missing file is not flagged. Only files larger
   * than 204800 bytes fail.
   */
  void validateL246(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    if (line.getFicheiro() != null) {
      String path = ((FileHandlerModel) line.getFicheiro()).getPathname();
      if (!StringUtil.isEmpty(path) && new File(path).length() > FILE_MAX_SIZE) {
        validationResult.add(new DeclValidationMessage("L246",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index), Quadro02T1_Linha.generateLink(
              index, Quadro02T1_LinhaBase.Property.FICHEIRO) },
            new String[] { generateIndexString(index), FILE_MAX_SIZE_DESCRIPTION }));
      }
    }
  }

  /**
   * One-year age rule for entity C NIFs outside L248_NIF_EXCEPTION_MAP.
   */
  private void validateL247(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      if (isOverYearsOld(line.getDataFatura(), 1, currentDate)) {
        validationResult.add(new DeclValidationMessage("L247",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For listed entity C NIFs, only invoices dated before the previous calendar year are flagged;
   * the previous and current years both pass.
   */
  private void validateL248(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      int lastYear = (currentDate.getYear() - 1);
      if (line.getDataFatura().getYear() < lastYear) {
        validationResult.add(new DeclValidationMessage("L248",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * One-year age rule for entity D NIFs outside L250_NIF_EXCEPTION_MAP.
   */
  private void validateL249(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
        if (isOverYearsOld(line.getDataFatura(), 1, currentDate)) {
          validationResult.add(new DeclValidationMessage("L249",
            "aRosto.qQuadro02.tquadro02T1",
              new String[] { Quadro02T1_Linha.generateLink(index),
              Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
              new String[] { generateIndexString(index) }));
        }
      }
  }

  /**
   * For listed entity D NIFs, the same previous-calendar-year rule as L248.
   */
  private void validateL250(Quadro02T1_Linha line, ValidationResult validationResult,
      int index, Date currentDate) {
    if (line.getDataFatura() != null) {
      int lastYear = (currentDate.getYear() - 1);
      if (line.getDataFatura().getYear() < lastYear) {
        validationResult.add(new DeclValidationMessage("L250",
          "aRosto.qQuadro02.tquadro02T1",
            new String[] { Quadro02T1_Linha.generateLink(index),
            Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
            new String[] { generateIndexString(index) }));
      }
    }
  }

  /**
   * For entity B and product code BS358, flags an invoice year outside the inclusive range held in
   * the two locals.
   */
  void validateL251(Quadro02T1_Linha line, ValidationResult validationResult,
      int index) {
    int _startYear = 2015;
    int _endYear = 2017;

    if (!StringUtil.isEmpty(entidade)) {
      if (line.getCodigoBem() != null) {
        Long codigoBem = line.getCodigoBem();
        if (ValidatorUtil.isTipo(entidade, EntidadeEnum.B)
            && codigoBem.longValue() == BemServicoEnum.BS358.getCodigo()) {
          if (line.getDataFatura() != null) {
            if (line.getDataFatura().getYear() < _startYear || line.getDataFatura().getYear() > _endYear) {
              validationResult.add(new DeclValidationMessage("L251",
                "aRosto.qQuadro02.tquadro02T1",
                  new String[] { Quadro02T1_Linha.generateLink(index),
                  Quadro02T1_Linha.generateLink(index, Quadro02T1_LinhaBase.Property.DATAFATURA) },
                  new String[] { generateIndexString(index) }));
            }
          }
        }
      }
    }
  }

  /**
   * Counts rows that carry an attachment and flags more than MAX_QUADRO02_FILES. Here lines is
   * never null, because validate calls this only after L233 passed.
   */
  void validateL252(List<Quadro02T1_Linha> lines, ValidationResult validationResult) {
    int count = 0;
    for (Quadro02T1_Linha line : lines) {
      if (line.getFicheiro() != null) {
        count++;
      }
    }

    if (count > MAX_QUADRO02_FILES) {
      validationResult.add(new DeclValidationMessage("L252",
        "aRosto.qQuadro02",
          new String[] { "aRosto.qQuadro02" },
          new String[] { MAX_QUADRO02_FILES.toString() }));
    }
  }
}

/*
 * Checks the first rosto table field by field and gathers one message per broken rule into a
 * single ValidationResult; it never returns early, so all rules run on every call. Each message
 * carries a code and the path of the field it points at. The entity type drives two dependent
 * rules: the employee NIF is checked only for type D, and a missing consignment choice is reported
 * only for type A.
 */
package pt.at.simplex130.validator;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;

import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;
import pt.opensoft.field.NifValidator;
import pt.opensoft.taxclient.gui.DeclValidationMessage;
import pt.opensoft.util.StringUtil;

public class Quadro01Validator implements Validator<Quadro01> {

    @Override
    public ValidationResult validate(Quadro01 quadro01) {
        // A fresh result per call, so the validator keeps no state between declarations.
        ValidationResult validationResult = new ValidationResult();
        // A missing entity NIF gives L101 and a present one that fails NifValidator gives L102, so
        // at most one of the two is added.
        if (quadro01.getNifEntidade() != null) {
            if (!NifValidator.validate(quadro01.getNifEntidade().longValue())) {
                validationResult.add(new DeclValidationMessage("L102", "aRosto.qQuadro01.fnifEntidade",
                        new String[]{"aRosto.qQuadro01.fnifEntidade"}));
            }
        } else {
            validationResult.add(new DeclValidationMessage("L101", "aRosto.qQuadro01.fnifEntidade",
                    new String[]{"aRosto.qQuadro01.fnifEntidade"}));
        }
        if (!StringUtil.isEmpty(quadro01.getTipoEntidade())) {
            // An unknown non-empty type adds L108, but the type D rule below still runs on the
            // same value.
            if (ValidatorUtil.getEntidade(quadro01.getTipoEntidade()) == null) {
                validationResult.add(new DeclValidationMessage("L108", "aRosto.qQuadro01.ftipoEntidade",
                        new String[]{"aRosto.qQuadro01.ftipoEntidade"}));
            }
            // The employee NIF is checked only for type D, with the same split as the entity NIF:
            // L104 when missing, L105 when present but failing NifValidator.
            if (ValidatorUtil.isTipo(quadro01.getTipoEntidade(), EntidadeEnum.D)) {
                if (quadro01.getNifFuncionario() != null) {
                    if (!NifValidator.validate(quadro01.getNifFuncionario().longValue())) {
                        validationResult.add(new DeclValidationMessage("L105", "aRosto.qQuadro01.fnifFuncionario",
                                new String[]{"aRosto.qQuadro01.fnifFuncionario"}));
                    }
                } else {
                    validationResult.add(new DeclValidationMessage("L104", "aRosto.qQuadro01.fnifFuncionario",
                            new String[]{"aRosto.qQuadro01.fnifFuncionario"}));
                }
            }
        } else {
            // An empty type adds L103 and skips the employee NIF rule entirely.
            validationResult.add(new DeclValidationMessage("L103", "aRosto.qQuadro01.ftipoEntidade",
                    new String[]{"aRosto.qQuadro01.ftipoEntidade"}));
        }
        if (!StringUtil.isEmpty(quadro01.getBeneficioConsignacao())) {
            // Only "1" and "2" pass the format check; for example "3" adds L107.
            if (!quadro01.getBeneficioConsignacao().equals("1") && !quadro01.getBeneficioConsignacao().equals("2")) {
                validationResult.add(new DeclValidationMessage("L107", "aRosto.qQuadro01.fbeneficioConsignacaoOP1",
                        new String[]{"aRosto.qQuadro01.fbeneficioConsignacaoOP1"}));
            } else if (quadro01.getBeneficioConsignacao().equals("1")) {
                // A value of "1" passes the format check but still adds L109, while "2" adds
                // nothing.
                validationResult.add(new DeclValidationMessage("L109", "aRosto.qQuadro01.fbeneficioConsignacaoOP1",
                        new String[]{"aRosto.qQuadro01.fbeneficioConsignacaoOP1"}));
            }
        } else {
            // An empty consignment choice is flagged (L106) only when the type equals the code of
            // EntidadeEnum.A; for any other type it is accepted.
            if (!StringUtil.isEmpty(quadro01.getTipoEntidade())
                    && EntidadeEnum.A.getCodigo().equals(quadro01.getTipoEntidade())) {
                validationResult.add(new DeclValidationMessage("L106", "aRosto.qQuadro01.fbeneficioConsignacaoOP1",
                        new String[]{"aRosto.qQuadro01.fbeneficioConsignacaoOP1"}));
            }
        }
        return validationResult;
    }
}

/*
 * Checks Quadro02Validator rule by rule by comparing the message codes it returns with the
 * expected ones. Each case starts from the valid line built by linha and changes one or a few
 * fields. quadro then wraps the lines and sets both control sums to match, so only the rule under
 * test fires. The validator is built for entity type a with a fixed worker NIF in every case.
 */
package pt.at.simplex130.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.jgoodies.validation.ValidationMessage;

import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.opensoft.taxclient.gui.DeclValidationMessage;
import pt.opensoft.util.Date;

/**
 * As regras do quadro 2, por família: dados em falta, datas, NIF, valores e somas de controlo.
 */
public class Quadro02ValidatorTest {

    /** Uma fatura válida para uma comunidade religiosa (tipo a), de há um mês. */
    public static Quadro02T1_Linha linha() {
        // The date is 30 days before today, so the base line stays valid whatever day the test
        // runs.
        Date data = new Date();
        data.addDays(-30);
        // 23000 of IVA on a 123000 total, both in cents, is 23% of the 100000 net amount.
        return new Quadro02T1_Linha("FT1/2026", new Date(data), 123456789L, 301L, Boolean.FALSE, 23000L, 123000L, null);
    }

    private static List<String> codes(Quadro02 quadro02) {
        List<String> codes = new ArrayList<String>();
        for (Object message : new Quadro02Validator("a", 501442600L).validate(quadro02).getMessages()) {
            // Keeps only the code of each formatted message, the text before its first " - ".
            codes.add(((DeclValidationMessage) message).formattedText().split(" - ")[0]);
        }
        return codes;
    }

    private static Quadro02 quadro(Quadro02T1_Linha... linhas) {
        Quadro02 quadro02 = new Quadro02();
        long iva = 0, total = 0;
        for (Quadro02T1_Linha linha : linhas) {
            quadro02.getQuadro02T1().add(linha);
            // Null amounts count as zero, so the sums still agree with the lines when a value is
            // missing.
            iva += linha.getValorIVA() == null ? 0 : linha.getValorIVA();
            total += linha.getValorTotalFatura() == null ? 0 : linha.getValorTotalFatura();
        }
        quadro02.setSomaIVA(iva);
        quadro02.setSomaValorFatura(total);
        return quadro02;
    }

    @Test
    public void aCorrectLineHasNoErrorsAndNoLinesIsL233() {
        assertEquals(new ArrayList<String>(), codes(quadro(linha())));
        // A quadro with no lines gives only L233.
        assertEquals(java.util.Arrays.asList("L233"), codes(quadro()));
    }

    @Test
    public void missingData() {
        Quadro02T1_Linha linha = linha();
        linha.setNumeroFatura(null);
        linha.setDataFatura(null);
        linha.setCodigoBem(null);
        assertTrue(codes(quadro(linha)).containsAll(java.util.Arrays.asList("L201", "L203", "L212")));

        linha = linha();
        linha.setNumeroFatura("FT 1");
        assertEquals(java.util.Arrays.asList("L202"), codes(quadro(linha)));
    }

    @Test
    public void dates() {
        Quadro02T1_Linha futura = linha();
        Date amanha = new Date();
        // Two days ahead of today is in the future, which gives L207.
        amanha.addDays(2);
        futura.setDataFatura(amanha);
        assertEquals(java.util.Arrays.asList("L207"), codes(quadro(futura)));

        Quadro02T1_Linha antiga = linha();
        Date antes = new Date();
        antes.addYears(-1);
        // One year and one day back is just past the oldest date allowed, which gives L204.
        antes.addDays(-1);
        antiga.setDataFatura(antes);
        assertEquals(java.util.Arrays.asList("L204"), codes(quadro(antiga)));
    }

    @Test
    public void nifOfTheIssuer() {
        Quadro02T1_Linha invalido = linha();
        invalido.setNifFatura(123456780L);
        assertEquals(java.util.Arrays.asList("L210"), codes(quadro(invalido)));

        Quadro02T1_Linha semNif = linha();
        semNif.setNifFatura(null);
        assertEquals(java.util.Arrays.asList("L208"), codes(quadro(semNif)));

        Quadro02T1_Linha importado = linha();
        importado.setImportado(Boolean.TRUE);
        assertEquals(java.util.Arrays.asList("L211"), codes(quadro(importado)));
    }

    @Test
    public void amounts() {
        Quadro02T1_Linha semIva = linha();
        semIva.setValorIVA(0L);
        assertTrue(codes(quadro(semIva)).contains("L219"));

        Quadro02T1_Linha taxa = linha();
        taxa.setValorIVA(1000L);
        assertEquals(java.util.Arrays.asList("L220"), codes(quadro(taxa)));

        Quadro02T1_Linha pequena = linha();
        pequena.setValorIVA(2300L);
        pequena.setValorTotalFatura(12300L);
        List<ValidationMessage> messages = new Quadro02Validator("a", 501442600L).validate(quadro(pequena)).getMessages();
        // Only the first message is checked, since this small invoice may raise more than L228.
        assertEquals("L228", ((DeclValidationMessage) messages.get(0)).formattedText().split(" - ")[0]);
    }

    @Test
    public void controlSums() {
        Quadro02 quadro02 = quadro(linha(), linha());
        quadro02.getQuadro02T1().get(1).setNumeroFatura("FT2/2026");
        assertEquals(new ArrayList<String>(), codes(quadro02));
        quadro02.setSomaIVA(1L);
        // A wrong IVA sum and a missing total sum give L231, then L232, in that order.
        quadro02.setSomaValorFatura(null);
        assertEquals(java.util.Arrays.asList("L231", "L232"), codes(quadro02));
    }
}

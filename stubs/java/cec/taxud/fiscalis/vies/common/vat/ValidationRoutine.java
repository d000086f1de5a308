/*
 * STAND-IN for the ValidationRoutine type routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: the
 * country routines check a VAT number given without its country prefix.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * Check of the VAT numbers of one country.
 */
public interface ValidationRoutine {

    /**
     * @param vat the VAT number without the country prefix (e.g. "501413197" for PT501413197)
     * @return true if the number has the country's format and check digits
     */
    boolean check(String vat);
}

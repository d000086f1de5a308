/*
 * Validates European Union VAT numbers by looking up a per-country ValidationRoutine in the shared
 * VALIDATORS map, keyed by two-letter country code, and delegating the number to its check method.
 * The map is filled once in the static initializer. The testVatXx helpers and testCountryNif take
 * an explicit country code and a number without prefix, while validate reads the code from the
 * start of the string. The FI, LU and BG routines are wrapped so that empty or all-zero numbers
 * are rejected before the library check runs.
 */
package pt.opensoft.field;

import cec.taxud.fiscalis.vies.common.vat.CheckVat_AT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_BE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_BG;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_CY;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_CZ;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_DE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_DK;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_EE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_EL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_ES;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_FI;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_FR;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_GB;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_HU;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_IE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_IT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LU;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LV;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_MT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_NL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_PL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_PT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_RO;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SI;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SK;
import cec.taxud.fiscalis.vies.common.vat.ValidationRoutine;

import java.util.HashMap;

/**
 * Validates a European Union VAT Number.
 */
public class EUNIFValidator {

    /**
     * Reference string for isNullVat: any number that matches its leading zeros over the number's
     * own length counts as a null VAT.
     */
    static final String NULVATSTRING = "0000000000000";

    /*
     * These are all the country tests allowed
     */
    public static boolean testVatAt(String vat) {
        // Each helper only fixes the country key; there is no GR helper, since EL reaches the same
        // routine.
        return testCountryNif("AT", vat);
    }

    public static boolean testVatBe(String vat) {
        return testCountryNif("BE", vat);
    }

    public static boolean testVatDe(String vat) {
        return testCountryNif("DE", vat);
    }

    public static boolean testVatDk(String vat) {
        return testCountryNif("DK", vat);
    }

    public static boolean testVatEl(String vat) {
        return testCountryNif("EL", vat);
    }

    public static boolean testVatEs(String vat) {
        return testCountryNif("ES", vat);
    }

    public static boolean testVatFi(String vat) {
        return testCountryNif("FI", vat);
    }

    public static boolean testVatFr(String vat) {
        return testCountryNif("FR", vat);
    }

    public static boolean testVatGb(String vat) {
        return testCountryNif("GB", vat);
    }

    public static boolean testVatIe(String vat) {
        return testCountryNif("IE", vat);
    }

    public static boolean testVatIt(String vat) {
        return testCountryNif("IT", vat);
    }

    public static boolean testVatLu(String vat) {
        return testCountryNif("LU", vat);
    }

    public static boolean testVatNl(String vat) {
        return testCountryNif("NL", vat);
    }

    public static boolean testVatPt(String vat) {
        return testCountryNif("PT", vat);
    }

    public static boolean testVatSe(String vat) {
        return testCountryNif("SE", vat);
    }

    public static boolean testVatBg(String vat) {
        return testCountryNif("BG", vat);
    }

    public static boolean testVatCy(String vat) {
        return testCountryNif("CY", vat);
    }

    public static boolean testVatCz(String vat) {
        return testCountryNif("CZ", vat);
    }

    public static boolean testVatEe(String vat) {
        return testCountryNif("EE", vat);
    }

    public static boolean testVatHu(String vat) {
        return testCountryNif("HU", vat);
    }

    public static boolean testVatLt(String vat) {
        return testCountryNif("LT", vat);
    }

    public static boolean testVatLv(String vat) {
        return testCountryNif("LV", vat);
    }

    public static boolean testVatMt(String vat) {
        return testCountryNif("MT", vat);
    }

    public static boolean testVatPl(String vat) {
        return testCountryNif("PL", vat);
    }

    public static boolean testVatRo(String vat) {
        return testCountryNif("RO", vat);
    }

    public static boolean testVatSi(String vat) {
        return testCountryNif("SI", vat);
    }

    public static boolean testVatSk(String vat) {
        return testCountryNif("SK", vat);
    }

    /**
     * Keys are upper-case country codes and lookups are case-sensitive, so "pt" finds nothing. The
     * static block must stay below this declaration, because static initializers run in textual
     * order and the block fills this map.
     */
    public static final HashMap VALIDATORS = new HashMap();

    static {
        VALIDATORS.put("AT", new CheckVat_AT());
        VALIDATORS.put("BE", new CheckVat_BE());
        VALIDATORS.put("DE", new CheckVat_DE());
        VALIDATORS.put("DK", new CheckVat_DK());
        // GR and EL are bound to the same CheckVat_EL instance, so both codes give identical
        // results.
        VALIDATORS.put("GR", new CheckVat_EL());
        VALIDATORS.put("EL", VALIDATORS.get("GR")); // Greece is registered under both GR and EL
        VALIDATORS.put("ES", new CheckVat_ES());
        // The anonymous subclass rejects null, empty and all-zero numbers first, so super.check
        // never sees them.
        VALIDATORS.put("FI", new CheckVat_FI() {
            @Override
            public boolean check(String vat) {
                if (isNullVat(vat)) return false;
                return super.check(vat);
            }
        });
        VALIDATORS.put("FR", new CheckVat_FR());
        VALIDATORS.put("GB", new CheckVat_GB());
        VALIDATORS.put("IE", new CheckVat_IE());
        VALIDATORS.put("IT", new CheckVat_IT());
        VALIDATORS.put("LU", new CheckVat_LU() {
            @Override
            public boolean check(String vat) {
                if (isNullVat(vat)) return false;
                return super.check(vat);
            }
        });
        VALIDATORS.put("NL", new CheckVat_NL());
        VALIDATORS.put("PT", new CheckVat_PT());
        VALIDATORS.put("SE", new CheckVat_SE());
        VALIDATORS.put("BG", new CheckVat_BG() {
            @Override
            public boolean check(String vat) {
                if (isNullVat(vat)) return false;
                return super.check(vat);
            }
        });
        VALIDATORS.put("CY", new CheckVat_CY());
        VALIDATORS.put("CZ", new CheckVat_CZ());
        VALIDATORS.put("EE", new CheckVat_EE());
        VALIDATORS.put("HU", new CheckVat_HU());
        VALIDATORS.put("LT", new CheckVat_LT());
        VALIDATORS.put("LV", new CheckVat_LV());
        VALIDATORS.put("MT", new CheckVat_MT());
        VALIDATORS.put("PL", new CheckVat_PL());
        VALIDATORS.put("RO", new CheckVat_RO());
        VALIDATORS.put("SI", new CheckVat_SI());
        VALIDATORS.put("SK", new CheckVat_SK());

    }

    /**
     * Returns true for null, for an empty string, or when every character matches the same
     * position in NULVATSTRING. For example, "000" is null, but "0001" is not. A run of more than
     * 13 zeros is not null, because regionMatches fails when the region runs past the end of
     * NULVATSTRING.
     */
    private static boolean isNullVat(String vat) {
        if (vat == null) return true;
        if (vat.length() == 0 || vat.regionMatches(0, NULVATSTRING, 0, vat.length())) return true;
        return false;
    }

    /**
     * Tries prefixes of growing length and stops at the first one that is a map key. For
     * "PT999999990", the prefixes "" and "P" miss and "PT" hits, so the PT routine checks
     * "999999990". A null vat throws. A string with no known code returns false.
     */
    public static boolean validate(String vat) {

        // The loop stops before i equals the length, so a string that is only a code, such as
        // "PT", is never looked up and returns false.
        for (int i = 0; i < vat.length(); i++) {
            String prefix = vat.substring(0, i);

            ValidationRoutine routine = (ValidationRoutine) VALIDATORS.get(prefix);
            if (routine != null) {
                // The routine receives only the part after the prefix; the code itself is not
                // checked again.
                return routine.check(vat.substring(i));
            }
        }

        return false;

    }

    /**
     * Tests the VAT number for a given country.
     * @param country the country code, eg: "PT" for Portugal
     * @param vat the VAT number, eg: 999999990
     * @return true if valid, false if invalid or the country is unknown
     */
    public static boolean testCountryNif(String country, String vat) {

        // An unknown or null country gives no routine and so returns false rather than throwing.
        ValidationRoutine routine = (ValidationRoutine) VALIDATORS.get(country);
        if (routine == null) {
            return false;
        }
        // Null handling of vat here is left to the routine; only FI, LU and BG reject it up front.
        return routine.check(vat);

    }

}

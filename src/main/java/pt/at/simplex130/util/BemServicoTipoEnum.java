/*
 * The type categories a BemServicoEnum entry may carry; entries without a type hold null.
 */
package pt.at.simplex130.util;

public enum BemServicoTipoEnum
{
    TIPO_1, TIPO_2, TIPO_6
}

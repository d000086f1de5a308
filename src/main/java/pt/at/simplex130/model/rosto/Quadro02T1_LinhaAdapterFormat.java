/*
 * Concrete table format for quadro 02 rows; all behaviour comes from
 * Quadro02T1_LinhaAdapterFormatBase.
 */
package pt.at.simplex130.model.rosto;

public class Quadro02T1_LinhaAdapterFormat extends Quadro02T1_LinhaAdapterFormatBase
{
}

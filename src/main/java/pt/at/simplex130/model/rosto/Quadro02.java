/*
 * Concrete quadro 02 model; all fields and behaviour come from Quadro02Base.
 */
package pt.at.simplex130.model.rosto;

public class Quadro02 extends Quadro02Base
{
}

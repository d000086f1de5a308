/*
 * Concrete quadro 01 model; all fields and behaviour come from Quadro01Base.
 */
package pt.at.simplex130.model.rosto;

public class Quadro01 extends Quadro01Base
{
}

package pt.opensoft.taxclient.persistence;

import java.io.IOException;

import org.jdom.Element;

/**
 * Grava e lê o valor de um campo que não é um valor simples (o nome da classe é dado por @ComplexField).
 */
public interface ComplexFieldHandler {

    /**
     * Escreve o valor no elemento do campo.
     */
    void write(Object value, Element element) throws IOException;

    /**
     * @return o valor escrito no elemento do campo
     */
    Object read(Element element) throws IOException;
}

/*
 * Plain bean with three properties, each a private field with a getter and a setter. nif is a Long
 * and can stay null, while anos is an int that starts at zero.
 */
package exemplo;

/**
 * Bean de exemplo para pt.opensoft.ant.ValidatorGeneratorTask.
 */
public class Contribuinte {

    private Long nif;
    private String nome;
    private int anos;

    public Long getNif() {
        return nif;
    }

    public void setNif(Long nif) {
        this.nif = nif;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getAnos() {
        return anos;
    }

    public void setAnos(int anos) {
        this.anos = anos;
    }
}

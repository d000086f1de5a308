package pt.opensoft.msgGen;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;

/**
 * Validador de um campo: gera o código de validação que os templates inserem nas classes geradas.
 * O contexto dado às implementações tem o campo em "field".
 */
public abstract class Validator {

    /**
     * Campo validado.
     */
    protected Field _field;

    public Validator(Field field) {
        _field = field;
    }

    /**
     * @return O código de validação completo, inserido no início do método setXXX do campo.
     */
    public String getValidationCode() throws Exception {
        // A fresh context is built on every call, holding only "field"; implementations add what
        // else their templates need.
        Context context = new VelocityContext();
        context.put("field", _field);
        // Only the Impl method is called here. The Decl, Load and Val pieces are left to the
        // implementation or the templates.
        return getValidationCodeImpl(context);
    }

    /**
     * Receives the context that already holds "field". It returns the code inserted at the start
     * of setXXX.
     */
    public abstract String getValidationCodeImpl(Context context) throws Exception;

    /**
     * @return As declarações de que o código de validação precisa, ou null.
     */
    public abstract String getValidationCodeImplDecl(Context context) throws Exception;

    /**
     * @return O código que carrega as declarações, ou null.
     */
    public abstract String getValidationCodeImplLoad(Context context) throws Exception;

    /**
     * @return O código que valida o campo, ou null.
     */
    public abstract String getValidationCodeImplVal(Context context) throws Exception;

    /**
     * @return Um valor válido do campo, para os ficheiros de teste.
     */
    public abstract String generateTestField();
}

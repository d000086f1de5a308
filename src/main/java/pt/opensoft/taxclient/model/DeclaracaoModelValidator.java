package pt.opensoft.taxclient.model;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.Validator;

/**
 * Valida uma declaração; as subclasses juntam os resultados dos validadores dos quadros.
 */
public abstract class DeclaracaoModelValidator implements Validator<DeclaracaoModel> {

    protected ValidationResult declarationValidationResult;

    protected abstract ValidationResult validateDeclaration(DeclaracaoModel declaracaoModel);

    @Override
    public ValidationResult validate(DeclaracaoModel declaracaoModel) {
        // Only delegates, so subclasses put every check in validateDeclaration.
        return validateDeclaration(declaracaoModel);
    }
}

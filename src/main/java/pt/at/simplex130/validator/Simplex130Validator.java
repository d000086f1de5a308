/*
 * Validates a whole Simplex130 declaration by taking its rosto annex, running Quadro01Validator on
 * table 01 and Quadro02Validator on table 02, and merging both results into the inherited
 * declarationValidationResult. Table 02's validator is built from table 01's entity type and NIF,
 * so table 01 must be fetched first.
 */
package pt.at.simplex130.validator;

import com.jgoodies.validation.ValidationResult;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.DeclaracaoModelValidator;

public class Simplex130Validator extends DeclaracaoModelValidator {

    private Simplex130Model declaracaoModel;

    @Override
    protected ValidationResult validateDeclaration(DeclaracaoModel declaracaoModel) {
        // The cast keeps the model for getDeclaration; a model of another class throws
        // ClassCastException here.
        this.declaracaoModel = (Simplex130Model) declaracaoModel;
        // A new result on each call keeps messages from piling up across validations.
        declarationValidationResult = new ValidationResult();

        RostoModel rosto = (RostoModel) declaracaoModel.getAnexo(RostoModel.class);

        // Quadro 01
        Quadro01 quadro01 = (Quadro01) rosto.getQuadro(Quadro01.class.getSimpleName());
        Quadro01Validator quadro01Validator = new Quadro01Validator();
        declarationValidationResult.addAllFrom(quadro01Validator.validate(quadro01));

        // Validate Quadro02
        Quadro02 quadro02 = (Quadro02) rosto.getQuadro(Quadro02.class.getSimpleName());
        // Table 02 receives table 01's raw values even when the checks above rejected them.
        Quadro02Validator quadro02Validator = new Quadro02Validator(quadro01.getTipoEntidade(), quadro01.getNifEntidade());
        declarationValidationResult.addAllFrom(quadro02Validator.validate(quadro02));
        return declarationValidationResult;
    }

    public Simplex130Model getDeclaration() {
        // Lazily creates an empty model when validateDeclaration has not yet stored one.
        if (declaracaoModel == null) {
            declaracaoModel = new Simplex130Model();
        }

        return declaracaoModel;
    }

}

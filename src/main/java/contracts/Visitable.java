package contracts;

import forms.FormVisitor;

/**
 * A form that hands itself to a visitor, with the validators for the answer and for the error.
 */
public interface Visitable {
    void visit(FormVisitor visitor, Validator<String> firstValidator, Validator<String> secondValidator);
}

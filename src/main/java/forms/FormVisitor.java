package forms;

import contracts.Validator;

import java.util.Map;

/**
 * Does the work a form stands for. The first validator takes the answer, the second the error.
 */
public interface FormVisitor {
    void visit(String name, Map<String, String> params, Map<String, String> fields,
               Validator<String> firstValidator, Validator<String> secondValidator);

    void visit(String name, Map<String, String> params,
               Validator<String> firstValidator, Validator<String> secondValidator);
}

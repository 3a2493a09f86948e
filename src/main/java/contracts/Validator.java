package contracts;

/**
 * A callback that takes one value: the answer of a request, or the text of its error.
 */
public interface Validator<T> {
    void validate(T value);
}

/**
 * Evaluates an objective over two values.
 */
public interface ObjectiveFunction {
    /**
     * Neither order nor symmetry of the two arguments is fixed by this interface.
     */
    double evaluate(double value1, double value2);
}

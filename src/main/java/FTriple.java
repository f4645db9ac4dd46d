/**
 * Holds a three-component vector of doubles in a public array; the arithmetic methods build and
 * return a new FTriple, leaving the receiver and argument unchanged.
 */
public class FTriple
{
        public double val[] = new double[3];
        public FTriple(double x, double y, double z)
        {
                val[0] = x;
                val[1] = y;
                val[2] = z;
        }
        
        public FTriple(FTriple tri)
        {
                // Copies the values rather than sharing the array, so later writes to either val
                // stay separate.
                val[0] = tri.val[0];
                val[1] = tri.val[1];
                val[2] = tri.val[2];
        }

        public String toString()
        {
                return "(" + val[0] + ", " + val[1] + ", " + val[2] + ")";
        }

        public FTriple plus(FTriple add)
        {
                return new FTriple(val[0] + add.val[0],
                                val[1] + add.val[1],
                                val[2] + add.val[2]);
        }

        public FTriple crossProduct(FTriple trip)
        {
                // Right-handed cross product: for example (1,0,0) crossed with (0,1,0) gives cx=0,
                // cy=0, cz=1.
                double cx = val[1] * trip.val[2] - val[2] * trip.val[1];
                double cy = val[2] * trip.val[0] - val[0] * trip.val[2];
                double cz = val[0] * trip.val[1] - val[1] * trip.val[0];
                return new FTriple(cx, cy, cz);
        }

        public FTriple minus(FTriple sub)
        {
                return new FTriple(val[0] - sub.val[0],
                                val[1] - sub.val[1],
                                val[2] - sub.val[2]);
        }

        public FTriple times(double multiple)
        {
                return new FTriple(val[0] * multiple,
                                val[1] * multiple,
                                val[2] * multiple);
        }

        public double dotProduct(FTriple trip)
        {
                // When passed this, the result is the squared length, which norm relies on.
                return val[0] * trip.val[0] +
                        val[1] * trip.val[1] +
                        val[2] * trip.val[2];
        }

        public FTriple norm()
        {
                // Length comes from the self dot product, narrowed to float before dividing;
                // (3,4,0) has length 5 and becomes (0.6,0.8,0), while a zero vector yields NaN
                // components.
                float length = (float)Math.sqrt(dotProduct(this));
                return new FTriple(val[0] / length,
                                val[1] / length,
                                val[2] / length);
        }
}

/**
 * Performs the movement of particles
 *
 */
public class MotionModel {
	//relative noise on the distance moved
	private static final double dPosition = 0.1;
	//noise on each turn, in radians
	private static final double dTheta = 0.02454369260617026;
	
	private double deltaR;
	private double turn1;
	private double turn2;
	
	/**
	 * Basic constructor
	 * @param deltaX
	 * @param deltaY
	 * @param deltaTheta
	 */
	public MotionModel(double deltaX, double deltaY, double deltaTheta) {
		deltaR = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		
		turn1 = Math.atan2(deltaY, deltaX);
		// turn1 faces the displacement; turn2 undoes it and adds deltaTheta, so the net heading
		// change is deltaTheta.
		turn2 = -turn1 + deltaTheta;
	}
	
	/**
	 * Alternative constructor
	 * @param arcLength
	 * @param deltaTheta
	 */
	public MotionModel(double arcLength, double deltaTheta) {
		if (deltaTheta == 0) {
			turn1 = 0;
			turn2 = 0;
			deltaR = arcLength;
		} else {
			// A chord points halfway through the turn, so the heading change is split in two.
			// deltaR is the chord length: arcLength PI/2 with deltaTheta PI/2 gives sqrt(2).
			turn1 = deltaTheta / 2;
			turn2 = deltaTheta / 2;
			//law of sines
			deltaR = arcLength * Math.sin(deltaTheta) / (deltaTheta * Math.sin((Math.PI - deltaTheta)/2));
		}
	}
	
	/**
	 * Apply the motion to the given particle with slight randomness
	 * @param p
	 */
	public void applyMotion(Particle p) {
		//add some randomness to the motion
		double localTurn1 = PlayingField.randGaussian() * dTheta + turn1;
		double localTurn2 = PlayingField.randGaussian() * dTheta + turn2;
		// Noise scales with distance, so a zero move gets no position noise.
		double localR = PlayingField.randGaussian() * dPosition * deltaR + deltaR;
		
		p.x += localR * Math.cos(p.theta + localTurn1);
		p.y += localR * Math.sin(p.theta + localTurn1);
		p.theta = PlayingField.normalizeAngle(p.theta + localTurn1 + localTurn2);
	}
	
	/**
	 * Apply the motion to the given particle exactly without randomness
	 * @param p
	 */
	public void exactMotion(Particle p) {
		p.x += deltaR * Math.cos(p.theta + turn1);
		p.y += deltaR * Math.sin(p.theta + turn1);
		p.theta = PlayingField.normalizeAngle(p.theta + turn1 + turn2);
	}
}

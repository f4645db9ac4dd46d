/*
 * Runs Monte Carlo localization over a single static particle set that every method shares.
 * createParticles must run first, since the other methods read particles and mostLikely.
 * updateParticles moves each particle through a noisy MotionModel, and postSeen weights each
 * particle against every field post, remembers the heaviest one and resamples the set. paint then
 * draws the particles, the most likely pose and the field outline.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Handles monte carlo localization
 */
public class MonteCarlo extends JComponent {
	//uncertainty factors
	private static final double BEARING_UNCERTAINTY = 0.1;
	private static final double POST_UNCERTAINTY = 0.1;
	private static final double ANGLE_UNCERTAINTY = 1.0;
	private static final double DISTANCE_UNCERTAINTY = 0.05;
	
	public static Vector<Particle> particles;
	private static Particle mostLikely;
	
	public static void createParticles(int numParticles) {
		particles = new Vector<Particle>();
		for (int i = 0; i < numParticles; i++) {
			particles.add(new Particle());
		}
		// Starting with the first particle keeps paint and getMostLikely from meeting a null
		// before any post is seen; zero particles makes get(0) throw.
		mostLikely = particles.get(0);
	}
	
	public static Particle getMostLikely() {
		return new Particle(mostLikely);
	}
	
	/**
	 * Update particles based on the given motion
	 * @param distance
	 * @param theta
	 */
	public static void updateParticles(double distance, double theta) {
		MotionModel mm = new MotionModel(distance, theta);
		for (Particle p : particles) {
			mm.applyMotion(p);
		}
	}
	
	
	/**
	 * Update probabilities and resample based on post
	 * @param post the post 
	 * @param angleSeen 
	 * @param angleOnPost 
	 * @param distance 
	 */
	public static void postSeen(int post, double angleSeen, double angleOnPost, double distance) {
		double sumProbabilities = 0;
		double expectedAngle;
		double expectedAngleOnPost;
		double expectedDistance;
		double postFactor;
		
		//reset most likely
		mostLikely = null;
		
		//calculate probabilites of each particle
		for (Particle p : particles) {
			// Weights are rebuilt from scratch, so earlier sightings do not carry over, except
			// through which particles survived resampling.
			p.probability = 0;
			
			for (int curPost : PlayingField.posts) {
				expectedAngle = PlayingField.angleToPost(p, curPost);
				expectedAngleOnPost = PlayingField.angleOnPost(p, curPost);
				expectedDistance = PlayingField.distanceToPost(p, curPost);
				
				postFactor = 0;
				//sum the factors, avoiding division by zero where angles are identical
				postFactor += 1 / (BEARING_UNCERTAINTY * (0.1 + Math.abs(Math.sin((angleSeen - expectedAngle) / 2))));
				postFactor += 1 / (ANGLE_UNCERTAINTY * (1 + Math.abs(Math.sin((angleOnPost - expectedAngleOnPost) / 2))));
				postFactor += 1 / (DISTANCE_UNCERTAINTY * (DISTANCE_UNCERTAINTY + PlayingField.normalizeDistance(Math.abs(distance - expectedDistance))));
				
				if (curPost != post) {
					// A sighting scores mainly against the reported post; after squaring below,
					// any other post's contribution shrinks to one hundredth.
					postFactor *= POST_UNCERTAINTY;
				}
				
				//square the factor
				p.probability += Math.pow(postFactor, 2);
			}
			
			if (!PlayingField.isInBounds(p)) {
				p.probability *= POST_UNCERTAINTY;
			}
			
			if (mostLikely == null || p.probability > mostLikely.probability) {
				mostLikely = new Particle(p);
			}
			
			sumProbabilities += p.probability;
		}
		
		//normalize probabilities
		double alpha = particles.size() / sumProbabilities;
		
		for (Particle p : particles) {
			p.probability *= alpha;
		}
		
		int newParticles = particles.size();
		
		Vector<Particle> newParticleList = new Vector<Particle>();
		
		//copy each particle as many times as the whole part of its probability
		for (Particle p : particles) {
			int numCreate = (int)p.probability;
			for (int i=0; i<numCreate; i++) {
				newParticleList.add(new Particle(p));
			}
			newParticles -= numCreate;
			p.probability -= numCreate;
		}
		
		//find random particles weighted by probability
		for (int i = 0; i < newParticles; i++) {
			// The leftover fractions sum to newParticles, so scaling the draw by that count picks
			// each particle in proportion to its fraction.
			double rand = PlayingField.randUniform() * newParticles;
			for (Particle p : particles) {
				rand -= p.probability;
				if (rand < 0) {
					newParticleList.add(new Particle(p));
					break;
				}
			}
		}
		particles = newParticleList;
	}
	
	@Override
	public void paint(Graphics g) {
		Rectangle2D.Double field = PlayingField.getBoundary();
		for (Particle p : particles) {
			if (p.probability > 0) {
				int x = (int)p.x;
				int y = (int)p.y;
				// Red brightness rises by 128 per whole unit of weight and is capped at 255.
				g.setColor(new Color(Math.min(128 * (int)p.probability, 255), 0, 0));
				g.fillOval(x, y, 6, 6);
				g.setColor(Color.black);
				g.drawLine(x+3, y+3, (int)(x + 3 + 6 * Math.cos(p.theta)), (int)(y + 3 + 6 * Math.sin(p.theta)));
			}
		}
		
		g.setColor(Color.blue);
		g.fillOval((int)mostLikely.x, (int)mostLikely.y, 10, 10);
		g.setColor(Color.green);
		g.drawLine((int)mostLikely.x + 5, (int)mostLikely.y + 5, (int)(mostLikely.x + 5 + 10 * Math.cos(mostLikely.theta)), (int)(mostLikely.y + 5 + 10 * Math.sin(mostLikely.theta)));
		
		g.setColor(Color.black);
		g.drawRect(0, 0, (int)field.width, (int)field.height);
	}
}

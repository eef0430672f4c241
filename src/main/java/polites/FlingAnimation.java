package polites;

public class FlingAnimation implements Animation {
	
	private float velocityX;
	private float velocityY;
	
	private float factor = .95f;
	private float threshold = 10;
	
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long duration) {
		
		float seconds = duration / 1000.0f;
		float offsetX = velocityX * seconds;
		float offsetY = velocityY * seconds;
		
		velocityX *= factor;
		velocityY *= factor;
		
		boolean animate = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if (listener != null) {
			listener.onMove(offsetX, offsetY);
			
			if (!animate) {
				listener.onComplete();
			}
		}
		
		return animate;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}

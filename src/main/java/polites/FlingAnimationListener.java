package polites;

public interface FlingAnimationListener {

	public void onMove(float offsetX, float offsetY);
	
	public void onComplete();
	
}

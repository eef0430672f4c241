package polites;

public interface ZoomAnimationListener {

	public void onZoom(float centerX, float centerY, float scale);
	
	public void onComplete();
	
}

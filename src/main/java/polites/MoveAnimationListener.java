package polites;

public interface MoveAnimationListener {

	public void onMove(float x, float y);
	
}

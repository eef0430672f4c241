package polites;

public interface Animation {
	
	public boolean update(GestureImageView view, long duration);
	
}

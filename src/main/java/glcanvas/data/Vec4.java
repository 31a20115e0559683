package glcanvas.data;

/**
 * a colour as red (x), green (y), blue (z) and alpha, each between 0 and 1
 */
public class Vec4 extends Vec3 {
	private float alpha;
	
	public Vec4(){
		this(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public Vec4(float x, float y, float z, float alpha){
		super(x, y, z);
		this.alpha = alpha;
	}
	
	public float getAlpha(){
		return alpha;
	}
	
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
}

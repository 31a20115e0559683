package glcanvas.data;

/**
 * a colour as red (x), green (y), blue (z) and alpha, each between 0 and 1
 */
public class Vec4 {
	private float x;
	private float y;
	private float z;
	private float alpha;
	
	public Vec4(){
		this(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public Vec4(float x, float y, float z, float alpha){
		this.x = x;
		this.y = y;
		this.z = z;
		this.alpha = alpha;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public float getZ(){
		return z;
	}
	
	public float getAlpha(){
		return alpha;
	}
	
	public void setX(float x){
		this.x = x;
	}
	
	public void setY(float y){
		this.y = y;
	}
	
	public void setZ(float z){
		this.z = z;
	}
	
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
}

package glcanvas.data;

/**
 * a three-dimensional vector of floats, used for positions and directions
 */
public class Vec3 {
	private float x;
	private float y;
	private float z;
	
	public Vec3(){
		this(0.0f, 0.0f, 0.0f);
	}
	
	public Vec3(float x, float y, float z){
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Vec3(Vec3 vec){
		this(vec.x, vec.y, vec.z);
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
	
	public void setX(float x){
		this.x = x;
	}
	
	public void setY(float y){
		this.y = y;
	}
	
	public void setZ(float z){
		this.z = z;
	}
	
	/** adds vec to this vector */
	public void add(Vec3 vec){
		x += vec.x;
		y += vec.y;
		z += vec.z;
	}
	
	/** subtracts vec from this vector */
	public void subtract(Vec3 vec){
		x -= vec.x;
		y -= vec.y;
		z -= vec.z;
	}
	
	/** sets this vector to b - a, the vector pointing from a to b */
	public void subtract(Vec3 a, Vec3 b){
		x = b.x - a.x;
		y = b.y - a.y;
		z = b.z - a.z;
	}
	
	/** returns a new vector: this - vec */
	public Vec3 minus(Vec3 vec){
		return new Vec3(x - vec.x, y - vec.y, z - vec.z);
	}
	
	/** scales this vector by factor */
	public void multiply(float factor){
		x *= factor;
		y *= factor;
		z *= factor;
	}
	
	/** returns a new vector: vec scaled by factor */
	public static Vec3 multiply(Vec3 vec, float factor){
		return new Vec3(vec.x * factor, vec.y * factor, vec.z * factor);
	}
	
	/** returns a new vector: a + b */
	public static Vec3 addVec3(Vec3 a, Vec3 b){
		return new Vec3(a.x + b.x, a.y + b.y, a.z + b.z);
	}
	
	/** normalises this vector to the length 1 */
	public void norm(){
		multiply(1.0f / length());
	}
	
	public float sqLength(){
		return x * x + y * y + z * z;
	}
	
	public float length(){
		return (float) Math.sqrt(sqLength());
	}
	
	public float distance(Vec3 vec){
		return minus(vec).length();
	}
}

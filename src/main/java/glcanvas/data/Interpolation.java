package glcanvas.data;

/**
 * class that contains information about interpolation: the ids of the four
 * neighbours and their weights.
 */
public class Interpolation
{
    /**
     * indicates the neighbor that is situated up-left (NW)
     */
    public static final byte NW =0;
    /**
     * indicates the neighbor that is situated down-left (SW)
     */
    public static final byte SW =1;
    /**
     * indicates the neighbor that is situated down-right (SE)
     */
    public static final byte SE =2;
    /**
     * indicates the neighbor that is situated up-right (NE)
     */
    public static final byte NE =3;
    //neighbours
    private int[] neighbors;
    //coeficients
    private float[] coeffs;
    /**
     * Constructor : all neighbours are set to -1 and all coefficients to 0
     */
    public Interpolation()
    {
        //initialize arrays
        neighbors = new int[4];
        neighbors[ NW ] = -1;    //borderline elements
        neighbors[ SW ] = -1;    //to avoid mistakes
        neighbors[ SE ] = -1;
        neighbors[ NE ] = -1;
        coeffs = new float[4];
        coeffs[ NW ] = 0;
        coeffs[ SW ] = 0;
        coeffs[ SE ] = 0;
        coeffs[ NE ] = 0;

    }
    /**
     * constructor used for initialising the values for this object
     * @param nb The new value of the neighbours array
     * @param cf The new value of the coefficien array
     */
    public Interpolation(int[] nb,float[] cf)
    {
        neighbors = nb;
        coeffs = cf;
    }



    /**
     * Sets the north-west neighbor
     * @param id the north west ID
     */
    public void setNorthWestNeighbor(int id)
    {
        neighbors[ NW ] = id;
    }

    /**
     * Sets the South-west neighbor
     * @param id the South west ID
     */
    public void setSouthWestNeighbor(int id)
    {
        neighbors[ SW ] = id;
    }

    /**
     * Sets the South-east neighbor
     * @param id the south east ID
     */
    public void setSouthEastNeighbor(int id)
    {
        neighbors[ SE ] = id;
    }

    /**
     * Sets the north east neighbor
     * @param id the north east ID
     */
    public void setNorthEastNeighbor(int id)
    {
        neighbors[ NE ] = id;
    }

    /**
     * Sets the north west coefficient
     * @param   weight the weight of the north- west neigbor for the interpolation
     */
    public void setNorthWestCoeff(float weight)
    {
        coeffs[ NW ] = weight;
    }

    /**
     * Sets the south west coefficient
     * @param   weight the weight of the south-west neigbor for the interpolation
     */
    public void setSouthWestCoeff(float weight)
    {
        coeffs[ SW ] = weight;
    }

    /**
     * Sets the south east coefficient
     * @param   weight the weight of the south-east neigbor for the interpolation
     */
    public void setSouthEastCoeff(float weight)
    {
        coeffs[ SE ] = weight;
    }

    /**
     * Sets the north east coefficient
     * @param   weight the weight of the north -east neigbor for the interpolation
     */
    public void setNorthEastCoeff(float weight)
    {
        coeffs[ NE ] = weight;
    }

    /**
     * set the  value of the neighbours array
     * @param   nb the new value of the neighbours array
     */
    public void setNeighbors(int[] nb)
    {
        neighbors = nb;
    }

    /**
     * set the value of the coefficient array
     *  @param cf The new value of the coefficien array
     */
    public void setCoeffs(float[] cf)
    {
        coeffs = cf;
    }

    /**
     *  returns the value of the first neighbour
     * @return   the value of the first neighbour
     */
    public int getNorthWestNeighbor()
    {
        return neighbors[ NW ];
    }

    /**
     *  returns the value of the second neighbour
     * @return   the value of the second neighbour
     */
    public int getSouthWestNeighbor()
    {
        return neighbors[ SW ];
    }

    /**
     *  returns the value of the third neighbour
     * @return   the value of the third neighbour
     */
    public int getSouthEastNeighbor()
    {
        return neighbors[ SE ];
    }

    /**
     *  returns the value of the fourth neighbour
     * @return   the value of the fourth neighbour
     */
    public int getNorthEastNeighbor()
    {
        return neighbors[ NE ];
    }

    /**
     *  returns the first coeff
     * @return   the value of the first coeff
     */
    public float getNorthWestCoeff()
    {
        return coeffs[ NW ];
    }

    /**
     *  returns the second coeff
     * @return   the value of the second coeff
     */
    public float getSouthWestCoeff()
    {
        return coeffs[ SW ];
    }

    /**
     *  returns the third coeff
     * @return   the value of the third coeff
     */
    public float getSouthEastCoeff()
    {
        return coeffs[ SE ];
    }

    /**
     *  returns the fourth coeff
     * @return   the value of the fourth coeff
     */
    public float getNorthEastCoeff()
    {
        return coeffs[ NE ];
    }

    /**
     * returns the value of the neighbours array
     * @return   the value of the neighbours array
     */
    public int[] getNeighbors()
    {
        return neighbors;
    }

    /**
     * returns the value of the coefficient array
     * @return   the value of the coefficient array
     */
    public float[] getCoeffs()
    {
        return coeffs;
    }
}

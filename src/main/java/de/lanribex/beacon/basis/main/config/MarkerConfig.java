package de.lanribex.beacon.basis.main.config;

/**
 * Map marker data: the constructor fixes resource set id, id, x/y coordinates and the info flag.
 * Title, text and image path and name are set later through setters and stay null until then.
 */
public class MarkerConfig
{

    /**
     * Ob es sich um einen Info-Marker handelt
     */
    private boolean isInfoMArker;
    /**
     * A primitive int, so unlike the Integer resource set fields elsewhere it cannot be absent.
     */
    private int resourcesSet;
    private int id;
    private int  xCord;
    private int  yCord;
    private String text;
    private String title;
    private String imageFilePath = null;
    private String imageFileName = null;

    /**
     * Arguments are resources, id, x, y, isInfo; swapping the first two ints still compiles.
     */
    public MarkerConfig(int resources, int id, int mxCord, int myCord, boolean isInfo)
    {
        this.resourcesSet = resources;
        this.id = id;
        xCord = mxCord;
        isInfoMArker = isInfo;
        yCord = myCord;

    }

    public int getId()
    {
        return id;
    }

    public int getResourcesSet()
    {
        return resourcesSet;
    }

    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public int getxCord()
    {
        return xCord;
    }

    public int getyCord()
    {
        return yCord;
    }

    public boolean isInfoMarker()
    {
        return isInfoMArker;
    }

    public void setTitle(String Title)
    {
        title = Title;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Path and name are set together; both getters return null until this is called.
     */
    public void setImagePathAndFileName(String imagePath, String imageFileName )
    {
        this.imageFilePath = imagePath;
        this.imageFileName = imageFileName;
    }

    public String getImageFilePath(){
        return this.imageFilePath;
    }

    public String getImageFileName(){
        return this.imageFileName;
    }



}

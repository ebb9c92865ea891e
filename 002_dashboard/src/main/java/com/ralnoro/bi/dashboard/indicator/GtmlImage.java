package com.ralnoro.bi.dashboard.indicator;

import java.awt.image.BufferedImage;

/**
 * The Class GtmlImage.
 * 
 * Contains a GTML Image and an image map object for adding
 * links to rendered content.
 */
public class GtmlImage
{
	/** The image. */
	private BufferedImage image;
	
	/** The image map. */
	private String imageMap;
	
	/**
	 * Blank Constructor.
	 */
	public GtmlImage()
	{
		// Do nothing
	}
	
	/**
	 * Instantiates a new gtml image.
	 * 
	 * @param image the image
	 * @param imageMap the image map
	 */
	public GtmlImage(BufferedImage image, String imageMap)
	{
		this.image = image;
		this.imageMap = imageMap;
	}
	
	/**
	 * Gets the rendered image.
	 * 
	 * @return the image
	 */
	public BufferedImage getImage()
	{
		return this.image;
	}
	
	/**
	 * Gets the image map.
	 * 
	 * @return the image map
	 */
	public String getImageMap()
	{
		return this.imageMap;
	}
	
	/**
	 * Creates the full image map tag.
	 * 
	 * @param name the name
	 * @return the image map
	 */
	public String getImageMap(String name)
	{
		// The stored map is inserted as is; if it is null the text "null" appears inside the map
		// element.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<map name=\"");
		buffer.append(name);
		buffer.append("\">\n");
		buffer.append(this.imageMap);
		// Appending an empty string has no effect on the output.
		buffer.append("");
		buffer.append("</map>\n");
		return buffer.toString();
	}
}

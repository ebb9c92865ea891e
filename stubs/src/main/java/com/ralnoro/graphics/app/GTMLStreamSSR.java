/*
 * Stand-in for the outside platform's server-side renderer of graph templates: keeps the template text and the
 * data models the caller adds by name, and render() paints a plain picture of the first model's data into the
 * given image (see DataModel.paint); it returns the image map area tags of the painted data elements.
 */
package com.ralnoro.graphics.app;

import com.ralnoro.graphics.applets.statgraph.sgchart.data.DataModel;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

public class GTMLStreamSSR
{
    private final String gtml;
    private final BufferedImage image;
    private final Map<String, DataModel> models = new LinkedHashMap<String, DataModel>();

    public GTMLStreamSSR(String gtml, BufferedImage image)
    {
        this.gtml = gtml;
        this.image = image;
    }

    public DataModel addChartModel(String name)
    {
        DataModel model = new DataModel();
        models.put(name, model);
        return model;
    }

    public String render()
    {
        if (models.isEmpty()) {
            return "";
        }
        return models.values().iterator().next().paint(image);
    }
}

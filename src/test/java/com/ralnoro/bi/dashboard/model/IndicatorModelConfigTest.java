/*
 * Exercises IndicatorModelConfig's list of model queries, each holding one text per locale id, by
 * adding empty queries and removing single locales by query index.
 */
package com.ralnoro.bi.dashboard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Editing a model's queries and their localized texts (the model editor, IndicatorModelManagerService). */
public class IndicatorModelConfigTest
{
    @Test
    public void removingALocaleTheQueryHasNoTextForKeepsTheQuery()
    {
        IndicatorModelConfig config = new IndicatorModelConfig();
        ModelQuery query = new ModelQuery();
        query.setLocalizedQuery("en_US", "SELECT REGION FROM SALES");
        config.getModelQueries().add(query);

        // fr_FR has no text in this query, so the removal must neither drop the query nor touch
        // its en_US text.
        config.removeLocalizedQuery(0, "fr_FR");
        assertEquals(1, config.getModelQueries().size());
        assertEquals("SELECT REGION FROM SALES", config.getModelQuery(0).getLocalizedQuery("en_US"));
    }

    @Test
    public void aQueryAddedAfterARemovalGetsAnIdNoOtherQueryHolds()
    {
        IndicatorModelConfig config = new IndicatorModelConfig();
        // Each empty query comes with one locale id, read back below through getQueryLocaleIds, so
        // removing that locale empties the query.
        config.addEmptyModelQuery("workspace");
        config.addEmptyModelQuery("workspace");
        // the first query's only text is gone: the query goes with it
        config.removeLocalizedQuery(0, config.getModelQuery(0).getQueryLocaleIds().get(0));
        // Worked count: two added, one removed and one added leaves two queries, and the new one's
        // id must differ from the survivor's.
        config.addEmptyModelQuery("workspace");

        assertEquals(2, config.getModelQueries().size());
        assertFalse(config.getModelQuery(0).getId().equals(config.getModelQuery(1).getId()));
    }

    @Test
    public void aCountrysQueryNeitherOverwritesNorRemovesItsLanguagesQuery()
    {
        IndicatorModelConfig config = new IndicatorModelConfig();
        ModelQuery query = new ModelQuery();
        query.setLocalizedQuery("en", "SELECT REGION FROM SALES");
        // en and en_US are separate keys: setting the country text leaves the language text as it
        // was set.
        query.setLocalizedQuery("en_US", "SELECT AMOUNT FROM SALES");
        config.getModelQueries().add(query);
        assertEquals("SELECT REGION FROM SALES", query.getLocalizedQuery("en"));
        assertEquals("SELECT AMOUNT FROM SALES", query.getLocalizedQuery("en_US"));

        config.removeLocalizedQuery(0, "en_US");
        // en_GB has no text, so this removal, like the en_US one, must leave the query and its en
        // text in place.
        config.removeLocalizedQuery(0, "en_GB");
        assertEquals("SELECT REGION FROM SALES", query.getLocalizedQuery("en"));
    }
}

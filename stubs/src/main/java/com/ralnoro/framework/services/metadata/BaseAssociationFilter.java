/*
 * Stand-in for the outside platform: a repository search filter given as an XMLSelect search expression
 * (type[@Attribute OP 'value' and ...][Properties/*[@PropertyName='name' and @DefaultValue OP 'value']]); the
 * repository keeps the objects of that type whose attributes and properties meet the predicates. OP: =, NE,
 * CONTAINS, STARTSWITH, LT, LE, GT, GE (dates as ddMMMyyyy:HH:mm:ss, GMT). Other association paths in a predicate
 * are not evaluated.
 */
package com.ralnoro.framework.services.metadata;

import com.ralnoro.metadata.remote.impl.MdObject;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseAssociationFilter extends Filter
{
    private static final String PROPERTIES = "Properties/*[";
    private static final Pattern CONDITION =
        Pattern.compile("\\s*@(\\w+)\\s*(=|NE|CONTAINS|STARTSWITH|LE|LT|GE|GT)\\s*'(.*)'\\s*", Pattern.CASE_INSENSITIVE);

    private String xmlSelect;

    public void setXMLSelect(String xmlSelect)
    {
        this.xmlSelect = xmlSelect;
    }

    public String getXMLSelect()
    {
        return xmlSelect;
    }

    /** True when the object matches the filter's type and name (when set) and the XMLSelect expression. */
    public boolean matches(MdObject object)
    {
        if (!super.matches(object)) {
            return false;
        }
        String search = xmlSelect.substring(xmlSelect.indexOf("search=\"") + 8, xmlSelect.lastIndexOf('"'));
        int bracket = search.indexOf('[');
        String type = (bracket < 0 ? search : search.substring(0, bracket)).trim();
        if (!type.equalsIgnoreCase(object.getType())) {
            return false;
        }
        for (String predicate : predicates(bracket < 0 ? "" : search.substring(bracket))) {
            if (predicate.startsWith(PROPERTIES)) {
                String conditions = predicate.substring(PROPERTIES.length(), predicate.lastIndexOf(']'));
                boolean found = false;
                for (MdObject property : object.getAssociated("Properties")) {
                    found = found || meets(property, conditions);
                }
                if (!found) {
                    return false;
                }
            }
            else if (predicate.startsWith("@") && !meets(object, predicate)) {
                return false;
            }
        }
        return true;
    }

    /** The top-level [...] predicates of the text, without their brackets (an unclosed last one runs to the end). */
    private static List<String> predicates(String text)
    {
        List<String> result = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            else if (!quoted && c == '[' && depth++ == 0) {
                start = i + 1;
            }
            else if (!quoted && c == ']' && --depth == 0) {
                result.add(text.substring(start, i).trim());
            }
        }
        if (depth > 0) {
            result.add(text.substring(start).trim());
        }
        return result;
    }

    /** True when the object meets every "@Attribute OP 'value'" condition joined with "and". */
    private static boolean meets(MdObject object, String conditions)
    {
        for (String condition : conditions.split(" and (?=@)")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches() || !compare(valueOf(object, m.group(1)), m.group(2).toUpperCase(), m.group(3))) {
                return false;
            }
        }
        return true;
    }

    private static String valueOf(MdObject object, String attribute)
    {
        if ("DefaultValue".equals(attribute)) {
            return object.getDefaultValue();
        }
        if ("MetadataUpdated".equals(attribute)) {
            return dateFormat().format(new Date(object.getModified()));
        }
        return FilterComponent.valueOf(object, attribute);
    }

    private static boolean compare(String actual, String op, String value)
    {
        if (actual == null) {
            return "NE".equals(op);
        }
        if ("=".equals(op)) {
            return actual.equals(value);
        }
        if ("NE".equals(op)) {
            return !actual.equals(value);
        }
        if ("CONTAINS".equals(op)) {
            return actual.contains(value);
        }
        if ("STARTSWITH".equals(op)) {
            return actual.startsWith(value);
        }
        int order;
        try {
            order = dateFormat().parse(actual).compareTo(dateFormat().parse(value));
        } catch (ParseException e) {
            order = actual.compareTo(value);
        }
        return "LT".equals(op) ? order < 0 : "LE".equals(op) ? order <= 0 : "GT".equals(op) ? order > 0 : order >= 0;
    }

    private static SimpleDateFormat dateFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }
}

/*
 * Stand-in for the outside platform: one condition of an alert on the value an event carries under a name.
 * Operators: EQUAL (4), the event's value equals the condition's; GREATER_OR_EQUAL (2), it is at least the
 * condition's (numbers).
 */
package com.ralnoro.svcs.alerts.client;

public class AlertCondition
{
    public static final int GREATER_OR_EQUAL = 2;
    public static final int EQUAL = 4;

    private final String name;
    private final int operator;
    private final Object value;

    public AlertCondition(String name, int operator, Object value)
    {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    /** Whether an event's value for this condition's name meets it. */
    public boolean isMetBy(Object eventValue)
    {
        if (eventValue == null || value == null) {
            return eventValue == value;
        }
        Double a = number(eventValue);
        Double b = number(value);
        if (operator == GREATER_OR_EQUAL) {
            return a != null && b != null && a.doubleValue() >= b.doubleValue();
        }
        if (a != null && b != null) {
            return a.doubleValue() == b.doubleValue();
        }
        return eventValue.toString().equals(value.toString());
    }

    private static Double number(Object o)
    {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

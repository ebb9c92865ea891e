/*
 * Stand-in for the outside platform's graphics components (a plain renderer, see Graph): the shared base of the table data
 * models: a javax.swing TableModel and the variables that give its columns their roles (category, responses,
 * style-by, group-by column and row, auxiliary values, x, y, marker label, group). The renderer reads and formats
 * the values through it.
 */
package com.ralnoro.graphics.components;

import com.ralnoro.text.SASFormat;

import java.util.Locale;

import javax.swing.table.TableModel;

public class TableDataModel
{
    private final TableModel table;
    private Variable categoryVariable;
    private AnalysisVariable[] responseVariables = new AnalysisVariable[0];
    private AnalysisVariable styleByVariable;
    private Variable columnVariable;
    private Variable rowVariable;
    private Variable[] auxiliaryVariables = new Variable[0];
    private Variable xVariable;
    private Variable yVariable;
    private Variable topMarkerLabelVariable;
    private Variable groupVariable;

    public TableDataModel(TableModel table)
    {
        this.table = table;
    }

    public void setCategoryVariable(ClassificationVariable categoryVariable)
    {
        this.categoryVariable = categoryVariable;
    }

    public void setResponseVariable(AnalysisVariable responseVariable)
    {
        responseVariables = new AnalysisVariable[] { responseVariable };
    }

    public void setResponseVariable(AnalysisVariableList responseVariables)
    {
        this.responseVariables = responseVariables.getVariables();
    }

    public void setStyleByVariable(AnalysisVariable styleByVariable)
    {
        this.styleByVariable = styleByVariable;
    }

    public void setColumnVariable(ClassificationVariable columnVariable)
    {
        this.columnVariable = columnVariable;
    }

    public void setRowVariable(ClassificationVariable rowVariable)
    {
        this.rowVariable = rowVariable;
    }

    public void setAuxiliaryVariable(Variable[] auxiliaryVariables)
    {
        this.auxiliaryVariables = auxiliaryVariables == null ? new Variable[0] : auxiliaryVariables.clone();
    }

    public void setXVariable(PlotVariable xVariable)
    {
        this.xVariable = xVariable;
    }

    public void setYVariable(PlotVariable yVariable)
    {
        this.yVariable = yVariable;
    }

    public void setTopMarkerLabelVariable(Variable topMarkerLabelVariable)
    {
        this.topMarkerLabelVariable = topMarkerLabelVariable;
    }

    public void setGroupVariable(ClassificationVariable groupVariable)
    {
        this.groupVariable = groupVariable;
    }

    Variable getCategoryVariable()
    {
        return categoryVariable;
    }

    AnalysisVariable[] getResponseVariables()
    {
        return responseVariables;
    }

    AnalysisVariable getStyleByVariable()
    {
        return styleByVariable;
    }

    Variable getColumnVariable()
    {
        return columnVariable;
    }

    Variable getRowVariable()
    {
        return rowVariable;
    }

    Variable[] getAuxiliaryVariables()
    {
        return auxiliaryVariables;
    }

    Variable getXVariable()
    {
        return xVariable;
    }

    Variable getYVariable()
    {
        return yVariable;
    }

    Variable getTopMarkerLabelVariable()
    {
        return topMarkerLabelVariable;
    }

    Variable getGroupVariable()
    {
        return groupVariable;
    }

    int getRowCount()
    {
        return table == null ? 0 : table.getRowCount();
    }

    /** The table column of a variable (by position, else by name), or -1. */
    int columnOf(Variable v)
    {
        if (v == null || table == null) {
            return -1;
        }
        if (v.getColumnIndex() >= 0) {
            return v.getColumnIndex() < table.getColumnCount() ? v.getColumnIndex() : -1;
        }
        return columnOf(v.getColumnName());
    }

    int columnOf(String name)
    {
        for (int c = 0; name != null && table != null && c < table.getColumnCount(); c++) {
            if (name.equals(table.getColumnName(c))) {
                return c;
            }
        }
        return -1;
    }

    Object value(int column, int row)
    {
        return column < 0 ? null : table.getValueAt(row, column);
    }

    /** The value as a number, or NaN when it is missing or not a number. */
    double number(int column, int row)
    {
        Object o = value(column, row);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    /** The value of a variable in a row, in the variable's format when it has a known one. */
    String formatted(Variable v, int row, Locale locale)
    {
        Object o = value(columnOf(v), row);
        if (o == null) {
            return "";
        }
        SASFormat format = v.getFormat() == null ? null : SASFormat.getInstance(v.getFormat(), locale);
        if (format != null && (o instanceof Number || format.isNumericFormat() || format.isDateFormat())) {
            return format.format(o);
        }
        return String.valueOf(o);
    }

    /** The formatted values of the non-null variables for a row, chained in order, or null. */
    ValueList values(Variable[] variables, int row, Locale locale)
    {
        ValueList list = null;
        for (int i = variables.length - 1; i >= 0; i--) {
            if (variables[i] != null) {
                list = new ValueList(formatted(variables[i], row, locale), list);
            }
        }
        return list;
    }
}

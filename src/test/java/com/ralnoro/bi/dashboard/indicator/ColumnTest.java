package com.ralnoro.bi.dashboard.indicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A model column as it goes to the Flex client (Externalizable). */
public class ColumnTest
{
    @Test
    public void aColumnWithoutLabelAndWithAMissingUrlIsSerialized() throws Exception
    {
        // the label is not set, as for the model's columns; one row has no link
        Column column = new Column();
        column.setName("region");
        column.setType(Column.TYPE_STRING);
        // createUrls comes before the values, so each row can carry a link. A null link must still
        // be written.
        column.createUrls();
        column.addString("East");
        column.addUrl("http://localhost/east");
        column.addString("West");
        column.addUrl(null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        column.writeExternal(out);
        // Closing flushes the object stream, so the bytes are complete before they are read.
        out.close();

        Column read = new Column();
        read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("region", read.getName());
        // An unset label is read back as an empty string, not null.
        assertEquals("", read.getLabel());
        assertArrayEquals(new String[] {"East", "West"}, read.getStringValues());
    }
}

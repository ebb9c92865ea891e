package com.ralnoro.bi.dashboard.remotesvcs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class WebServicesUtilsTest
{
    /** A resource too large for one array is not read, and the server goes on running. */
    @Test
    public void aResourceTooLargeToReadGivesNoContent() throws Exception
    {
        File large = new File(new File(getClass().getResource("/").toURI()), "too-large.bin");
        RandomAccessFile file = new RandomAccessFile(large, "rw");
        try {
            // a sparse file: its length without its bytes on disk
            file.setLength(Integer.MAX_VALUE + 1L);
            assertEquals("", WebServicesUtils.getFileAsString("/too-large.bin"));
        } finally {
            file.close();
            large.delete();
        }
    }

    /** A resource packaged in a jar on the class path (here a class of JUnit's jar) is read as well. */
    @Test
    public void aResourceInAJarIsRead() throws Exception
    {
        byte[] read = Base64.decodeBase64(WebServicesUtils.getFileAsString("/org/junit/Test.class"));
        assertEquals(0xCAFEBABE, new DataInputStream(new ByteArrayInputStream(read)).readInt());
    }
}

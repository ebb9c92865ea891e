package com.ralnoro.bi.dashboard.remotesvcs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;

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
}

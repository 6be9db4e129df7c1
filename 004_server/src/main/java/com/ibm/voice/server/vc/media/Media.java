package com.ibm.voice.server.vc.media;

import com.ibm.voice.server.common.log.ILogger;
import com.ibm.voice.server.common.log.ITracer;
import com.ibm.voice.server.common.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The Media class is the class that encapsulates common functions for
 * media processing where an interface is not exported.  For example,
 * an interface for adding a wav header to a file is not exported, but
 * the Media class provides a method for accessing the function.
 */
public final class Media {

    /*
      Media types
    */
    public static final String AUDIO = "audio/*";

    public static final String RAW_MULAW = "audio/basic"; // g711 mulaw raw

    public static final String RAW_ALAW = "audio/x-alaw-basic"; // g711 alaw raw

    public static final String WAV_MULAW = "audio/x-wav"; // g711 mulaw wav file

    public static final String WAV_ALAW = "audio/x-wav"; // g711 alaw wav file

	// Indices into beep array and mediaTypeList
    public static final int TYPE_RAW_MULAW = 0;

    public static final int TYPE_RAW_ALAW = 8;

    public static final int TYPE_WAV_MULAW = 6;

    public static final int TYPE_WAV_ALAW = 7;

    // Codec types are defined as an int filter index and a match to a
    // resource.

    private static final String UNSUPPORTED_CODEC = "";

    private static final int CODEC_MAX_RANGE = 9;

    public static final String[] BEEP_RESOURCE_NAMES =
        {"com/ibm/voice/server/vc/media/beep_ulaw.pcm",
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         "com/ibm/voice/server/vc/media/beep_alaw.pcm"
        };

    public static final byte[][] BEEPS = new byte[CODEC_MAX_RANGE][];

    public static final String[] MEDIATYPE_LIST =
        {Media.RAW_MULAW,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         Media.WAV_MULAW,
         Media.WAV_ALAW,
         Media.RAW_ALAW,
        };

    /**
     * Verify if passed in media type is supported.
     * @param media the media type to be checked.
     * @return int the media type as an int constance defined in
     *             Media class. -1 for unsupported
     */
    public static final int isSupportedMediaType(String media) {

        int isSupported = -1;

        for (int i = 0; i < MEDIATYPE_LIST.length; i++) {
            if (media.equals(MEDIATYPE_LIST[i])) {
                isSupported = i;
                break;
            }
        }

        return isSupported;
    }

    /**
     * Return the beep to be played for the requested codec
     * @param codec the codec id of the beep
     * @return byte[] the byte buffer containing the pcm data for the beep
     */

    public static final byte[] getBeep(int codec) throws IOException {
        final String methodName = "getBeep";

        if (codec > -1 && codec < CODEC_MAX_RANGE && BEEPS[codec] != null) {
            return BEEPS[codec];
        } else {
            IOException ioe =
                new IOException("Unable to locate beep for codec:" + codec);
            LOGGER.exception(null,4L,CLASS_NAME,methodName,ioe);
            throw ioe;
        }
    }

    /**
     * Filter the input stream.
     * @param is the InputStream to be filtered
     * @return InputStream Returns the appropriately filtered InputStream
    */
    public static final InputStream filterAudio(InputStream is, int codec) {
        final String methodName = "filterAudio";

        try {
            Object parmValues[] = {is, AUDIO};
            is =
                (InputStream)loadCodecInputFilter(codec).newInstance(parmValues);

        } catch (InstantiationException ie) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,ie);
        } catch (IllegalAccessException ia) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,ia);
        } catch (IllegalArgumentException iae) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,iae);
        } catch (SecurityException se) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,se);
        } catch (NoSuchMethodException ne) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,ne);
        } catch (ClassNotFoundException ce) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,ce);
        } catch (ExceptionInInitializerError ei) {
            LOGGER.textMessage(null,2L,CLASS_NAME,methodName,ei.getMessage());
        } catch (LinkageError le) {
            LOGGER.textMessage(null,2L,CLASS_NAME,methodName,le.getMessage());
        } catch (InvocationTargetException ite) {
            LOGGER.exception(null,2L,CLASS_NAME,methodName,ite);
        }

        return is;
    }

    /**
     * Filter the output stream.
     * @param os the OutputStream to be filtered
     * @return OutputStream Returns the appropriately filtered OutputStream
     */

    public static final OutputStream filterAudio(OutputStream os, int codec,
                                                 int mediaFormat) {
        final String methodName = "filterAudio";

        if (codec != mediaFormat) {
            try {
                Object parmValues[] = {os, MEDIATYPE_LIST[mediaFormat]};
                os =
                    (OutputStream)loadCodecOutputFilter(codec).newInstance(parmValues);
            } catch (InstantiationException ie) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,ie);
            } catch (IllegalAccessException ia) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,ia);
            } catch (IllegalArgumentException iae) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,iae);
            } catch (SecurityException se) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,se);
            } catch (NoSuchMethodException ne) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,ne);
            } catch (ClassNotFoundException ce) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,ce);
            } catch (ExceptionInInitializerError ei) {
                LOGGER.textMessage(null,2L,CLASS_NAME,methodName,ei.getMessage());
            } catch (LinkageError le) {
                LOGGER.textMessage(null,2L,CLASS_NAME,methodName,le.getMessage());
            } catch (InvocationTargetException ite) {
                LOGGER.exception(null,2L,CLASS_NAME,methodName,ite);
            }
        }

        return os;
    }

    /**
     * Convert a raw recording to a wav file by adding a wav header to it.
     * A new temp file is created, the header is written to it and the
     * recording bytes are then transferred in after the 58 byte header.
     * The temp file finally replaces the recording.
     * @param recording the recording that is to be wavified.
     */
    public static final File addWavHeader(File recording, int mediaFmt) throws IOException {

        final String methodName = "addWavHeader";

        /*
           only a wav media format gets a header; any other format
           just returns the file.
        */
        if (mediaFmt == Media.TYPE_WAV_MULAW || mediaFmt ==
            Media.TYPE_WAV_ALAW) {
            // create a new temp file that stores the wav header
            File tmpFile = new File(recording.getAbsolutePath() + ".tmp");
            FileOutputStream tmpFos = null;
            FileInputStream recFis = null;
            FileChannel tmpFC = null;
            boolean converted = false;

            long recordingLen = recording.length();
            int encodingFilter =
                mediaFmt == Media.TYPE_WAV_MULAW ? Media.TYPE_WAV_ALAW :
                Media.TYPE_WAV_MULAW;

            try {

                tmpFos = new FileOutputStream(tmpFile);
                recFis = new FileInputStream(recording);
                tmpFC = tmpFos.getChannel();
                // Write the header.
                tmpFC.write(makeaWavHeader(recordingLen, encodingFilter));

                tmpFC.transferFrom(recFis.getChannel(),
                                   WAV_HEADER_SIZE,
                                   recordingLen);
                tmpFC.force(true);

                tmpFos.close();
                tmpFos = null;
                recFis.close();
                recFis = null;
                converted = true;

                // remove the old file and rename the new file to old name
                recording.delete();
                tmpFile.renameTo(recording);

            } catch (FileNotFoundException fnfe) {
                LOGGER.exception(null,4L,CLASS_NAME,methodName,fnfe);
                throw fnfe;
            } catch (IOException ie) {
                LOGGER.exception(null,4L,CLASS_NAME,methodName,ie);
                throw ie;
            } finally {

                // close all the streams/channels if open
                if (tmpFos != null) {
                    try {
                        tmpFos.close();
                        tmpFos = null;
                    } catch (IOException ie) {
                    }
                }

                if (recFis != null) {
                    try {
                        recFis.close();
                        recFis = null;
                    } catch (IOException ie) {
                    }
                }

                if (!converted) {
                    tmpFile.delete();
                }
            }
        }
        return recording;
    }

    // ----- Codec support methods --------------------------------------

    private static final String[] CODEC_NAMES =
        {"G711ulaw",
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         UNSUPPORTED_CODEC,
         "G711alaw"
        };

    private static final String CODEC_PKG_NAME =
        "com.ibm.voice.server.vc.media.";

    private static final Constructor[] CODEC_INPUT_TABLE =
        new Constructor[CODEC_MAX_RANGE];

    private static final Constructor[] CODEC_OUTPUT_TABLE =
        new Constructor[CODEC_MAX_RANGE];

    private static final Constructor
        loadCodecInputFilter(int codec) throws ClassNotFoundException,
                                               SecurityException,
                                               NoSuchMethodException,
                                               LinkageError,
                                               ExceptionInInitializerError {
        final String methodName = "loadCodecInputFilter";
        Constructor codec_init = null;

        codec_init = CODEC_INPUT_TABLE[codec];

        if (codec_init == null) {
            Class mediaClass = mediaClassCache;
            if (mediaClass == null) {
                try {
                    mediaClass=Class.forName("com.ibm.voice.server.vc.media.Media");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                mediaClassCache = mediaClass;
            }

            synchronized (mediaClass) {
                if (codec_init == null) {
                    StringBuffer codecBuf = new StringBuffer(CODEC_PKG_NAME);
                    Class[] paramTypes = new Class[2];
                    Class inputStreamClass = inputStreamClassCache;
                    if (inputStreamClass == null) {
                        try {
                            inputStreamClass=Class.forName("java.io.InputStream");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        inputStreamClassCache = inputStreamClass;
                    }
                    paramTypes[0] = inputStreamClass;
                    Class stringClass = stringClassCache;
                    if (stringClass == null) {
                        try {
                            stringClass=Class.forName("java.lang.String");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        stringClassCache = stringClass;
                    }
                    paramTypes[1] = stringClass;
                    Class[] codecParms = paramTypes;
                    codecBuf.append(CODEC_NAMES[codec]).append("AudioFilterInputStream");

                    String codecClassName = codecBuf.toString();
                    LOGGER.textMessage(null,1L,CLASS_NAME,methodName,codecClassName);
                    Class codecClass = Class.forName(codecClassName);
                    codec_init = codecClass.getDeclaredConstructor(codecParms);
                    CODEC_INPUT_TABLE[codec] = codec_init;
                }
            }
        }
        return codec_init;

    }

    private static final Constructor
        loadCodecOutputFilter(int codec) throws ClassNotFoundException,
                                               SecurityException,
                                               NoSuchMethodException,
                                               LinkageError,
                                               ExceptionInInitializerError {
        final String methodName = "loadCodecOutputFilter";
        Constructor codec_init = null;

        codec_init = CODEC_OUTPUT_TABLE[codec];

        if (codec_init == null) {
            Class mediaClass = mediaClassCache;
            if (mediaClass == null) {
                try {
                    mediaClass=Class.forName("com.ibm.voice.server.vc.media.Media");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                mediaClassCache = mediaClass;
            }

            synchronized (mediaClass) {
                if (codec_init == null) {
                    StringBuffer codecBuf = new StringBuffer(CODEC_PKG_NAME);

                    Class[] paramTypes = new Class[2];
                    Class outputStreamClass = outputStreamClassCache;
                    if (outputStreamClass == null) {
                        try {
                            outputStreamClass=Class.forName("java.io.OutputStream");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        outputStreamClassCache = outputStreamClass;
                    }
                    paramTypes[0] = outputStreamClass;
                    Class stringClass = stringClassCache;
                    if (stringClass == null) {
                        try {
                            stringClass=Class.forName("java.lang.String");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        stringClassCache = stringClass;
                    }
                    paramTypes[1] = stringClass;
                    Class[] codecParms = paramTypes;
                    codecBuf.append(CODEC_NAMES[codec]).append("AudioFilterOutputStream");

                    String codecClassName = codecBuf.toString();
                    LOGGER.textMessage(null,1L,CLASS_NAME,methodName,codecClassName);
                    Class codecClass = Class.forName(codecClassName);
                    codec_init = codecClass.getDeclaredConstructor(codecParms);
                    CODEC_OUTPUT_TABLE[codec] = codec_init;
                }
            }
        }
        return codec_init;

    }

    // ----- Internal content -------------------------------------------

    static final String COMPONENT = "IBM WebSphere Voice VXML";
    static final ITracer TRACER =
        LogFactory.createTracer("IBM WebSphere Voice", COMPONENT);
    static final ILogger LOGGER =
        LogFactory.createLogger("IBM WebSphere Voice", COMPONENT, "VXML");

    static final String CLASS_NAME = "Media";

    /*
       Size of the generic wave header. This header is written into a temp
       file and then the actual recording is inserted following this header.
    */
    private static final int WAV_HEADER_SIZE = 58;

    /**
     * Build a wav header for a recording file. The recording is a simple PCM
     * data file. The header is similar to a RIFF file.
     * @param len The number of bytes that the PCM file is comprised of.
     */
    private static final ByteBuffer makeaWavHeader(long len,
                                                   int encodingFilter) {

        byte wavHeader[] = new byte[WAV_HEADER_SIZE];
        int color[] = {0x52, 0x49, 0x46, 0x46, // RIFF
                       0x3a, 0x8b, 0x01, 0x00, // size
                       0x57, 0x41, 0x56, 0x45, // WAVE
                       0x66, 0x6d, 0x74, 0x20, // fmt
                       0x12, 0x00, 0x00, 0x00, // # of bytes
                       encodingFilter, (encodingFilter >> 8), // encoding
                       0x01, 0x00, // channels
                       0x40, 0x1f, 0x00, 0x00, // sample rate
                       0x40, 0x1f, 0x00, 0x00, // avg bytes per sec
                       0x01, 0x00, // block align
                       0x08, 0x00, // Sample size
                       0x00, 0x00, // cbSize
                       0x66, 0x61, 0x63, 0x74, // fact
                       0x04, 0x00, 0x00, 0x00, // # of bytes
                       0x82, 0x1e, 0xef, 0x00,
                       0x64, 0x61, 0x74, 0x61, // data
                       0x5f, 0x1e, 0xef, 0x00
        };
        int tmp = 0;

        for (int i = 0; i < wavHeader.length; i++) {
            wavHeader[i] = (byte)(color[i] & 0xFF);
        }

        // Add length
        tmp = (int)(wavHeader.length - 8 + len);
        wavHeader[4] = (byte)(tmp & 0xFF);
        wavHeader[5] = (byte)((tmp >> 8) & 0xFF);
        wavHeader[6] = (byte)((tmp >> 16) & 0xFF);
        wavHeader[7] = (byte)((tmp >> 24) & 0xFF);

        // Add length again
        tmp = (int)len;
        wavHeader[46] = (byte)(tmp & 0xFF);
        wavHeader[47] = (byte)((tmp >> 8) & 0xFF);
        wavHeader[48] = (byte)((tmp >> 16) & 0xFF);
        wavHeader[49] = (byte)((tmp >> 24) & 0xFF);

        // Add length again
        tmp = (int)len;
        wavHeader[54] = (byte)(tmp & 0xFF);
        wavHeader[55] = (byte)((tmp >> 8) & 0xFF);
        wavHeader[56] = (byte)((tmp >> 16) & 0xFF);
        wavHeader[57] = (byte)((tmp >> 24) & 0xFF);

        return ByteBuffer.wrap(wavHeader);
    }

    // Class caches.
    static Class mediaClassCache;
    static Class inputStreamClassCache;
    static Class stringClassCache;
    static Class outputStreamClassCache;

    static {

        // Preload beeps for the recorder

        Class mediaClass = mediaClassCache;
        if (mediaClass == null) {
            try {
                mediaClass=Class.forName("com.ibm.voice.server.vc.media.Media");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            mediaClassCache = mediaClass;
        }

        ClassLoader cl = mediaClass.getClassLoader();
        InputStream is = null;
        final int BUFFER_SIZE = 2 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = -1;
        final String methodName = "static <init>";

        try {
            for (int i = 0; i < BEEP_RESOURCE_NAMES.length; i++) {
                if (BEEP_RESOURCE_NAMES[i] != UNSUPPORTED_CODEC) {

                    is = cl.getResourceAsStream(BEEP_RESOURCE_NAMES[i]);

                    if (is != null) {
                        ByteArrayOutputStream beepBos = new ByteArrayOutputStream();
                        while ((bytesRead = is.read(buffer,0, buffer.length)) != -1) {
                            beepBos.write(buffer, 0, bytesRead);
                        }
                        BEEPS[i] = beepBos.toByteArray();
                        is.close();
                        is = null;
                    } else {
                        LOGGER.textMessage(null,4L,CLASS_NAME,methodName,"Missing beep resources");
                    }
                }
            } // end for
        } catch (IOException ioe) {
            LOGGER.exception(null,4L,CLASS_NAME,methodName,ioe);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                } // end catch
            } // end if

            is = null;
            buffer = null;
        } // end finally
    }

}

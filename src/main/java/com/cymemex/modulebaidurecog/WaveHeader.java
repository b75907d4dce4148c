/*
 * Packs a canonical WAV header from fields that the caller must fill consistently, since nothing
 * is derived here. For example, 1000 PCM bytes at 16 kHz, mono, 16-bit need fileLength 1036 (total
 * 1044 minus 8), AvgBytesPerSec 32000, BlockAlign 2 and DataHdrLeth 1000.
 */
package com.cymemex.modulebaidurecog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The 44-byte RIFF/WAVE header of PCM data, little-endian. */
public class WaveHeader {
    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() {
        // Four 4-byte tags (16 bytes), five ints (20) and four shorts (8) fill the 44 bytes
        // exactly. Writing one more field would overflow the buffer.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(fileLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(FmtHdrLeth).putShort(FormatTag).putShort(Channels)
                .putInt(SamplesPerSec).putInt(AvgBytesPerSec).putShort(BlockAlign).putShort(BitsPerSample);
        header.put("data".getBytes()).putInt(DataHdrLeth);
        return header.array();
    }
}

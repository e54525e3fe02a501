package com.dalleria.quariren.crypto;

public final class Asn1Codec {
    public static final byte BOOLEAN_TAG = 1;
    public static final byte INTEGER_TAG = 2;
    public static final byte BIT_STRING_TAG = 3;
    public static final byte OCTET_STRING_TAG = 4;
    public static final byte NULL_TAG = 5;
    public static final byte OID_TAG = 6;
    public static final byte IA5_STRING_TAG = 22;
    public static final byte PRINTABLE_STRING_TAG = 19;
    public static final byte UTF8_STRING_TAG = 12;
    public static final byte UTC_TIME_TAG = 23;
    public static final byte GENERALIZED_TIME_TAG = 24;
    public static final byte SEQUENCE_TAG = 48;
    public static final byte SET_TAG = 49;
    public static final byte CONTEXT_0_TAG = -96;

    public byte[] encodeTagged(byte tag, byte[] value) {
        return encodeTagged(tag, value, value.length);
    }

    // Writes tag, DER length (short form, 0x81 or 0x82 long form) and the value bytes.
    public byte[] encodeTagged(byte tag, byte[] value, int length) {
        int offset = 0;
        byte[] result = null;
        if(length >= 128 && length < 256) {
            offset = 3;
            result = new byte[length + offset];
            result[0] = tag;
            result[1] = -127;
            result[2] = (byte) (length % 256);
        } else if(length >= 256) {
            offset = 4;
            result = new byte[length + offset];
            result[0] = tag;
            result[1] = -126;
            result[2] = (byte) (length / 256);
            result[3] = (byte) (length % 256);
        } else {
            offset = 2;
            result = new byte[length + offset];
            result[0] = tag;
            result[1] = (byte) (length % 256);
        }

        System.arraycopy(value, 0, result, offset, length);
        return result;
    }

    public TlvNode encodeLength(int len) {
        TlvNode node = new TlvNode();
        if(len >= 128 && len < 256) {
            node.length = 2;
            node.value = new byte[node.length];
            node.value[0] = -127;
            node.value[1] = (byte)(len % 256);
        } else if(len >= 256) {
            node.length = 3;
            node.value = new byte[node.length];
            node.value[0] = -126;
            node.value[1] = (byte)(len / 256);
            node.value[2] = (byte)(len % 256);
        } else {
            node.length = 1;
            node.value = new byte[node.length];
            node.value[0] = (byte)(len % 256);
        }

        return node;
    }

    public byte[] encodeSequence(byte[] data) {
        return this.encodeTagged(SEQUENCE_TAG, data);
    }

    public byte[] encodeSet(byte[] data) {
        return this.encodeTagged(SET_TAG, data);
    }

    public byte[] encodeOctetString(byte[] data) {
        return this.encodeTagged(OCTET_STRING_TAG, data);
    }

    // Encodes an INTEGER with leading zero bytes stripped, save one before a set high bit; zero yields an empty array.
    public byte[] encodeInteger(int value) {
        byte[] value2 = FileUtil.intToBytes(value);
        if (value == 0) {
            byte result[] = {};
            return result;
        }
        int offset = 0;
        byte data[] = null;

        for(offset = 0; offset < 4 && value2[offset] == 0; ++offset) {
        }
        if(offset > 0 && value2[offset] < 0) {
            --offset;
        }

        data = new byte[6 - offset];
        data[0] = INTEGER_TAG;
        data[1] = (byte) (4 - offset);
        System.arraycopy(value2, offset, data, 2, 4 - offset);
        return data;
    }

    public byte[] encodeContextSpecific(byte[] data, byte tag) {
        return this.encodeTagged((byte) (128 + tag), data);
    }

    public byte[] encodeContextConstructed(byte[] data, byte tag) {
        return this.encodeTagged((byte) (CONTEXT_0_TAG + tag), data);
    }

    // Reads a DER length at pos; 'headerLength' is the number of length bytes read.
    public TlvNode decodeLength(byte[] data, int pos) {
        TlvNode result = new TlvNode();
        int i = 0;
        if(this.toUnsigned(data[pos + i]) < 128) {
            result.length = this.toUnsigned(data[pos + i]);
            ++i;
        } else if(this.toUnsigned(data[pos + i]) == 129) {
            ++i;
            result.length = this.toUnsigned(data[pos + i]);
            ++i;
        } else {
            ++i;
            int t = this.toUnsigned(data[pos + i]);
            ++i;
            result.length = t * 256;
            t = this.toUnsigned(data[pos + i]);
            ++i;
            result.length += t;
        }

        result.headerLength = i;
        return result;
    }

    public TlvNode decodeBoolean(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result = new TlvNode();
        requireAvailable(data, pos, 3);
        if(data[pos + i] != BOOLEAN_TAG) {
            throw new CodecException(StringTableD.decode(""));
        } else {
            ++i;
            if(data[pos + i] != 1) {
                throw new CodecException(KeyHolder.decode(""));
            } else {
                ++i;
                if(data[pos + i] == 0) {
                    result.boolValue = false;
                } else {
                    result.boolValue = true;
                }

                ++i;
                result.headerLength = i;
                return result;
            }
        }
    }

    public TlvNode decodeInteger(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result = new TlvNode();
        requireAvailable(data, pos, 1);
        if(data[pos + i] != INTEGER_TAG) {
            throw new CodecException(StringTableD.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            i += length.headerLength;
            requireAvailable(data, pos + i, length.length);
            result.length = length.length;
            result.value = new byte[length.length];
            System.arraycopy(data, pos + i, result.value, 0, length.length);

            for(int t = 1; t <= length.length; ++t) {
                result.intValue += (data[pos + i] & 0xFF) << 8 * (length.length - t);
                ++i;
            }

            result.headerLength = i;
            return result;
        }
    }

    public TlvNode decodeBitString(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result;
        result = new TlvNode();
        requireAvailable(data, pos, 1);
        if(data[pos + i] != BIT_STRING_TAG) {
            throw new CodecException(KeyHolder.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            i += length.headerLength;
            if(length.length < 1) {
                throw new CodecException(KeyHolder.decode(""));
            }
            requireAvailable(data, pos + i, length.length);
            result.unusedBits = data[pos + i];
            ++i;
            --length.length;
            result.length = length.length;
            result.value = new byte[length.length];
            System.arraycopy(data, pos + i, result.value, 0, length.length);
            i += length.length;
            result.headerLength = i;
            return result;
        }
    }

    public TlvNode decodeIa5String(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result = new TlvNode();
        requireAvailable(data, pos, 1);
        if(data[pos + i] != IA5_STRING_TAG) {
            throw new CodecException(KeyHolder.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            i += length.headerLength;
            requireAvailable(data, pos + i, length.length);
            result.length = length.length;
            result.value = new byte[length.length];
            System.arraycopy(data, pos + i, result.value, 0, length.length);
            i += length.length;
            result.headerLength = i;
            return result;
        }
    }

    public TlvNode decodeOid(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result = new TlvNode();
        requireAvailable(data, pos, 1);
        if(data[pos + i] != OID_TAG) {
            throw new CodecException(StringTableD.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            i += length.headerLength;
            requireAvailable(data, pos + i, length.length);
            result.length = length.length;
            result.value = new byte[length.length];
            System.arraycopy(data, pos + i, result.value, 0, length.length);
            i += length.length;
            result.headerLength = i;
            return result;
        }
    }

    public TlvNode decodeSequence(byte[] data, int pos) throws CodecException {
        int i = 0;
        requireAvailable(data, pos, 1);
        if(data[pos + i] != SEQUENCE_TAG) {
            throw new CodecException(KeyHolder.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            ++length.headerLength;
            return length;
        }
    }

    public TlvNode decodeSet(byte[] data, int pos) throws CodecException {
        int i = 0;
        requireAvailable(data, pos, 1);
        if(data[pos + i] != SET_TAG) {
            throw new CodecException(StringTableD.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            ++length.headerLength;
            return length;
        }
    }

    public TlvNode decodeOctetString(byte[] data, int pos) throws CodecException {
        int i = 0;
        TlvNode result = new TlvNode();
        requireAvailable(data, pos, 1);
        if(data[pos + i] != OCTET_STRING_TAG) {
            throw new CodecException(StringTableD.decode(""));
        } else {
            ++i;
            TlvNode length = this.readLength(data, pos + i);
            i += length.headerLength;
            requireAvailable(data, pos + i, length.length);
            result.length = length.length;
            result.value = new byte[length.length];
            System.arraycopy(data, pos + i, result.value, 0, length.length);
            i += length.length;
            result.headerLength = i;
            return result;
        }
    }

    // Decodes a context-specific tag header; primitive tags are based at 0x80, constructed at 0xA0.
    public TlvNode decodeContextTag(byte[] data, int pos) throws CodecException {
        int i = 0;
        requireAvailable(data, pos, 1);
        int tag = data[pos + i] & 255;
        ++i;
        if(tag >>> 6 != 2) {
            throw new CodecException(KeyHolder.decode(""));
        } else {
            if(tag >>> 5 == 4) {
                tag -= 128;
            } else {
                tag -= 160;
            }

            TlvNode tlvNode = this.readLength(data, pos + i);
            ++tlvNode.headerLength;
            tlvNode.kind = tag;
            return tlvNode;
        }
    }

    public int compareBytes(byte[] value1, byte[] value2) {
        if(value1.length != value2.length) {
            return value1.length - value2.length;
        } else {
            for(int i = 0; i < value1.length; ++i) {
                if(value1[i] != value2[i]) {
                    return i + 1;
                }
            }

            return 0;
        }
    }

    public int compareRange(byte[] value1, int offset1, byte[] value2, int offset2, int length) {
        for(int i = 0; i < length; ++i) {
            if(value1[offset1 + i] != value2[offset2 + i]) {
                return i + 1;
            }
        }

        return 0;
    }

    public int toUnsigned(byte b) {
        return b & 255;
    }

    private void requireAvailable(byte[] data, int pos, int count) throws CodecException {
        if(data == null || pos < 0 || count < 0 || pos > data.length - count) {
            throw new CodecException(KeyHolder.decode(""));
        }
    }

    private TlvNode readLength(byte[] data, int pos) throws CodecException {
        requireAvailable(data, pos, 1);
        int first = this.toUnsigned(data[pos]);
        requireAvailable(data, pos, first < 128 ? 1 : (first == 129 ? 2 : 3));
        return this.decodeLength(data, pos);
    }

    // The hidden values are not in the tree: each decoder hands its argument back.
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }

    // XORs characters from the end with alternating keys 0x68 and 0x52.
    public static String unmaskString(String masked) {
        int length = masked.length();
        char[] result = new char[length];
        int i = length - 1;

        while(true) {
            if(i < 0) {
                return new String(result);
            }

            result[i] = (char)(masked.charAt(i) ^ '\u0068');
            --i;
            if(i < 0) {
                return new String(result);
            }

            result[i] = (char)(masked.charAt(i) ^ '\u0052');
            --i;
        }
    }
}

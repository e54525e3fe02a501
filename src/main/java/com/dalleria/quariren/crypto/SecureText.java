/*
 * Wraps a parsed certificate and turns its fields into display text: validity dates,
 * distinguished-name strings, hex dumps and a label chosen from the certificate policy OID. The
 * byte[] constructor lets CertificateParser parse the certificate and keeps the input. When
 * optionalTlv is present, it also copies the subject key identifier, the policies extension and
 * the policy OID. The other methods only read those and inherited fields. Many public methods are
 * thin wrappers that choose subject or issuer and separators before calling joinAll, joinReversed,
 * organizationText or commonNameText. The no-argument constructor leaves encoded and rawData null.
 */
package com.dalleria.quariren.crypto;

import java.io.UnsupportedEncodingException;

public class SecureText extends CertificateParser {
    /**
     * Passed as a separator argument by several wrappers; empty until setPassphrase is called.
     */
    public String passphrase = "";
    /** The certificatePolicies extension value. */
    public byte[] encoded;
    /** The certificate as given. */
    public byte[] rawData;
    public KeyInfo keyInfo = new KeyInfo();

    /** The certificate policy OID (DerReader keeps the last one listed), which names the certificate's use. */
    public static final class Algorithm {
        /**
         * Starts as an empty array, so identifyVersion and encodedKey have bytes to read when no
         * policies extension was found.
         */
        public byte[] oid = new byte[0];
    }

    public static final class KeyInfo {
        public Algorithm algorithm = new Algorithm();
        /** The subject key identifier. */
        public byte[] keyBytes;
    }

    // Reads YYMMDDHH digits and moves the time forward by nine hours before formatting.
    public String formatDate(String dateText, String separator) {
        int[] DAYS = {};
        String formatted = "";
        // dateText must hold at least eight characters, each an ASCII digit, since bytes 0 to 7
        // are read unchecked.
        byte[] bytes = dateText.getBytes();
        if (dateText != null) {
            // Subtracting 48, the code of '0', turns each digit into its value; for example, "07"
            // gives 0 * 10 + 7 = 7.
            int year = ((bytes[0] - 48) * 10) + (bytes[1] - 48);
            int month = ((bytes[2] - 48) * 10) + (bytes[3] - 48);
            int day = ((bytes[4] - 48) * 10) + (bytes[5] - 48);
            int hour = ((bytes[6] - 48) * 10) + (bytes[7] - 48);
            // Two-digit years above 50 go to the 1900s and the rest to the 2000s: 99 becomes 1999
            // and 50 becomes 2050.
            if (year > 50) {
                year += 1900;
            } else {
                year += 2000;
            }
            hour += 9;
            // Only the day advances when the shifted hour passes 23; the hour is not read after
            // this.
            if (hour > 23) day++;
            if (day > DAYS[month - 1]) { day = 1; month++; }
            // A month past December wraps to January of the next year.
            if (month > 12) { month = 1; year++; }
            String date = new Integer(year).toString();
            // One-digit months get a different joining piece than two-digit ones; days below are
            // handled the same way.
            if (month < 10) {
                date = date + TextCodec.decode("") + month;
            } else {
                date = date + Asn1Codec.decode("") + month;
            }
            if (day < 10) {
                formatted = date + TextCodec.decode("") + day;
            } else {
                formatted = date + Asn1Codec.decode("") + day;
            }
        }
        return formatted;
    }

    public String formatCompact() {
        // Splits the first six characters of the raw notAfter text into three two-character pairs
        // with fixed pieces between them; shorter text makes substring throw.
        String raw = labelBForIndex(0);
        return Asn1Codec.decode("") + raw.substring(0, 2) + TextCodec.decode("")
                + raw.substring(2, 4) + Asn1Codec.decode("") + raw.substring(4, 6) + TextCodec.decode("");
    }

    public String identifyVersion() throws CertificateParseException {
        Asn1Codec util = new Asn1Codec();
        // Tests the policy OID against fifteen constants in order and returns the label of the
        // first one that compareBytes reports equal; an unmatched or empty OID falls through to
        // the final label.
        byte[] policyOid = keyInfo.algorithm.oid;
        if (util.compareBytes(policyOid, PolicyOids.OID_1) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_2) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_3) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_4) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_5) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_6) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_7) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_8) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_9) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_10) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_11) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_12) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_13) == 0) return new String(Asn1Codec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_14) == 0) return new String(TextCodec.decode(""));
        if (util.compareBytes(policyOid, PolicyOids.OID_15) == 0) return new String(Asn1Codec.decode(""));
        return new String(TextCodec.decode(""));
    }

    public String joinReversed(DistinguishedName name, String firstSep, String secondSep) throws UnsupportedEncodingException {
        StringBuffer joined = new StringBuffer();
        // Units are emitted from last to first, each prefixed with a fixed piece and followed by
        // secondSep, so the result ends with a trailing secondSep.
        for (int i = name.unitCount - 1; i >= 0; i--) {
            String part = Asn1Codec.decode("") + new String(name.units[i]) + secondSep;
            joined.append(part);
        }
        return joined.toString();
    }

    public String labelForIndex(int index) {
        String result = "";
        // Index 0 gives the raw notBefore text, 1 and 2 pass it through formatDate with two
        // different separators, and any other index gives an empty string.
        if (index == 0) return new String(notBefore);
        if (index == 1) return formatDate(new String(notBefore), Asn1Codec.decode(""));
        if (index == 2) return formatDate(new String(notBefore), TextCodec.decode(""));
        return result;
    }

    public byte[] getPayload(DistinguishedName name) throws UnsupportedEncodingException {
        return name.commonName;
    }

    public String encodedText() {
        return Hex.encode(encoded);
    }

    public String joinAll(DistinguishedName name, String firstSep, String secondSep) throws UnsupportedEncodingException {
        String joined = new String();
        // The first part is always the subject's common name, fetched through
        // decryptWithPassphrase, whatever name is passed.
        joined += TextCodec.decode("") + decryptWithPassphrase() + secondSep;
        for (int i = name.unitCount - 1; i >= 0; i--) {
            joined += Asn1Codec.decode("") + new String(name.units[i]) + secondSep;
        }
        joined += TextCodec.decode("") + new String(name.organization) + secondSep;
        // The country comes last, with no separator after it.
        return joined + Asn1Codec.decode("") + new String(name.country);
    }

    public String readPayloadText() throws UnsupportedEncodingException {
        byte[] utf8Bytes = getPayload(subject);
        // Decodes the subject common name bytes as modified UTF-8 over their full length.
        char[] chars = FileUtil.decodeModifiedUtf8(utf8Bytes, utf8Bytes.length);
        String text = new String(chars);
        // The text is cut at the first occurrence of a fixed marker; when the marker is absent,
        // the whole text is returned.
        int cut = text.indexOf(TextCodec.decode(""));
        if (cut < 0) return text.substring(0);
        else return text.substring(0, cut);
    }

    public String organizationText(DistinguishedName name) throws UnsupportedEncodingException {
        return new String(name.organization);
    }

    public String labelBText(int index) {
        return labelBForIndex(index);
    }

    public String sequenceText() {
        return new String(TextCodec.decode("") + versionValue);
    }

    public String serialText() {
        return Hex.encode(serialBytes);
    }

    /**
     * Walks the stored policies extension again; encoded is null after the no-argument constructor
     * or when optionalTlv was absent.
     */
    public DerReader parseEncoded() throws CertificateParseException {
        return new DerReader(encoded);
    }

    public byte[] getSignature() {
        return subjectUniqueId;
    }

    public String joinAllSegments(String firstSep, String secondSep) throws UnsupportedEncodingException {
        return joinAll(subject, firstSep, secondSep);
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public String joinEncodedBlock() throws UnsupportedEncodingException {
        return joinAll(issuer, passphrase, Asn1Codec.decode(""));
    }

    public String labelAText(int index) {
        return labelForIndex(index);
    }

    public String commonNameText(DistinguishedName name, String separator) throws UnsupportedEncodingException {
        return new String(name.commonName);
    }

    public SecureText() {
    }

    public SecureText(byte[] bytes) throws CertificateParseException {
        super(bytes);
        rawData = bytes;
        // If optionalTlv is absent, encoded and keyInfo.keyBytes stay null and the policy OID
        // stays empty.
        if (optionalTlv != null) {
            keyInfo.keyBytes = optionalTlv.subjectKeyId;
            encoded = optionalTlv.policies;
            // Without a policyReader, the OID keeps the empty array from Algorithm.
            if (optionalTlv.policyReader != null) keyInfo.algorithm.oid = optionalTlv.policyReader.policyOid;
        }
    }

    public KeyHolder toKeyHolder() throws CodecException {
        return new KeyHolder(publicKey);
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String formatGrouped() {
        // Same slicing as formatCompact, applied to the raw notBefore text.
        String raw = labelForIndex(0);
        return Asn1Codec.decode("") + raw.substring(0, 2) + TextCodec.decode("")
                + raw.substring(2, 4) + Asn1Codec.decode("") + raw.substring(4, 6) + TextCodec.decode("");
    }

    public String labelBForIndex(int index) {
        String result = "";
        // Mirrors labelForIndex but reads notAfter.
        if (index == 0) return new String(notAfter);
        if (index == 1) return formatDate(new String(notAfter), Asn1Codec.decode(""));
        if (index == 2) return formatDate(new String(notAfter), TextCodec.decode(""));
        return result;
    }

    public String joinSegments(String firstSep, String secondSep) throws UnsupportedEncodingException {
        return joinReversed(subject, firstSep, secondSep);
    }

    public String getTitle() {
        return signatureAlgorithm;
    }

    public int computeChecksum() {
        // Passes a fixed byte string and the notAfter bytes to FileUtil.dayDifference and returns
        // its result unchanged.
        return FileUtil.dayDifference(TextCodec.decode("").getBytes(), notAfter);
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public String getVersionText() {
        return new String("" + serialNumber);
    }

    public String decryptPassphrase() throws UnsupportedEncodingException {
        return joinAll(subject, passphrase, TextCodec.decode(""));
    }

    public String trimmedSegment() throws UnsupportedEncodingException {
        // joinReversed always leaves a trailing separator, which this call then trims.
        String trimmed = joinReversed(subject, passphrase, Asn1Codec.decode(""));
        // Drops the last character, which ends that trailing separator; with no units the string
        // is empty and substring throws.
        return trimmed.substring(0, trimmed.length() - 1);
    }

    public String encodedKey() {
        return Hex.encode(keyInfo.algorithm.oid);
    }

    public String encryptFor(String firstSep, String secondSep) throws UnsupportedEncodingException {
        // The arguments are swapped: secondSep goes in as joinAll's first separator, and firstSep
        // becomes the separator placed between parts.
        return joinAll(issuer, secondSep, firstSep);
    }

    public String payloadBytesText(String separator) throws UnsupportedEncodingException {
        return commonNameText(subject, separator);
    }

    public String decryptDefault() throws UnsupportedEncodingException {
        return organizationText(subject);
    }

    public String encryptDefault() throws UnsupportedEncodingException {
        return organizationText(issuer);
    }

    public byte[] getPublicKeyTail() {
        byte[] key = getPublicKey();
        // Copies the final 20 bytes of the public key; a 270-byte key yields bytes 250 to 269, and
        // a key shorter than 20 bytes makes arraycopy throw.
        byte[] tail = new byte[20];
        System.arraycopy(key, key.length - 20, tail, 0, 20);
        return tail;
    }

    public String decryptWithPassphrase() throws UnsupportedEncodingException {
        return commonNameText(subject, passphrase);
    }

    public byte[] getExtensions() {
        return encoded;
    }

    public String decryptSuffixed(String suffixSep) throws UnsupportedEncodingException {
        return joinAll(subject, suffixSep, Asn1Codec.decode(""));
    }

    public String encryptWith(String separator) throws UnsupportedEncodingException {
        return joinAll(issuer, separator, TextCodec.decode(""));
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String decryptPrefixed(String prefixSep) throws UnsupportedEncodingException {
        return joinReversed(subject, prefixSep, Asn1Codec.decode(""));
    }
}

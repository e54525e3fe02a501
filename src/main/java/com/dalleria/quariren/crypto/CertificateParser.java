/*
 * Parses a DER-encoded certificate held in a byte array into fields on this object by walking it
 * front to back with a running offset. parseTop reads the outer sequence, and parseTbsCertificate
 * then calls the per-field parsers in fixed order. Each parser takes (buffer, offset) and returns
 * how many bytes it consumed, which the caller adds to its cursor. All decoding goes through the
 * shared Asn1Codec instance. Validity times are rewritten by normalizeTime as they are parsed, and
 * checkValidity later compares those stored forms with the device's current date.
 */
package com.dalleria.quariren.crypto;

import java.util.Calendar;

public class CertificateParser {
	public static final String EMPTY_A = "";
	public static final String EMPTY_I = "";
	public static final String EMPTY_G = "";

	public int serialNumber;
	public int versionValue;
	public byte[] serialBytes = null;
	public byte[] serialDer = null;
	public String signatureAlgorithm = "";

	DistinguishedName issuer = null;
	DistinguishedName subject = null;
	byte[] issuerDer = null;
	byte[] subjectDer = null;
	/**
	 * After parseValidity, notBefore and notAfter hold the 13 normalized ASCII bytes from
	 * normalizeTime (YYMMDDhhmmss plus 'Z'), and checkValidity reads their first six bytes.
	 */
	public byte[] notBefore = null;
	public byte[] notAfter = null;
	public byte[] publicKey = null;
	public byte[] issuerUniqueId = null;
	public byte[] subjectUniqueId = null;
	/**
	 * Set only when an optional field with context tag 3 is present; it stays null otherwise.
	 */
	TlvParser optionalTlv = null;
	byte[] signatureValue = null;
	public Asn1Codec asn1 = new Asn1Codec();

	/**
	 * Reads the certificate's inner sequence and returns the bytes consumed from offset, header
	 * included, so parseTop can step past it to the outer signature algorithm.
	 */
	public int parseTbsCertificate(byte[] buffer, int offset) throws CertParseException {
		TlvNode tlv = asn1.decodeSequence(buffer, offset);
		int ret = offset;
		ret += tlv.headerLength;
		// end is the sequence's content length, used below to decide whether optional trailing
		// fields remain.
		int end = tlv.length;
		ret += parseVersionField(buffer, ret);
		ret += parseSerialNumber(buffer, ret);
		ret += parseSignatureAlgorithm(buffer, ret);
		ret += parseIssuer(buffer, ret);
		ret += parseValidity(buffer, ret);
		ret += parseSubject(buffer, ret);
		ret += parseSubjectPublicKeyInfo(buffer, ret);
		// Up to three optional context-tagged fields are read, each only while the bytes consumed
		// so far are still below end.
		if (ret-offset < end)
			ret += parseOptionalField(buffer, ret);
		if (ret-offset < end)
			ret += parseOptionalField(buffer, ret);		
		if (ret-offset < end)
			ret += parseOptionalField(buffer, ret);
		return ret - offset;
	}

	/**
	 * Stores the integer's value bytes and int form, then advances by the headerLength that
	 * decodeInteger reports; serialDer copies exactly that span of the buffer.
	 */
	public int parseSerialNumber(byte[] buffer, int offset) throws CertParseException {
		TlvNode node = asn1.decodeInteger(buffer, offset);
		serialBytes = node.value;
		serialNumber = node.intValue;
		int ret = offset;
		ret += node.headerLength;
		serialDer = new byte[ret-offset];
		System.arraycopy(buffer, offset, serialDer, 0, ret-offset);
		return ret - offset;
	}

	/**
	 * Returns 1 when today's date lies between notBefore and notAfter, both ends inclusive, and 0
	 * otherwise; time of day is ignored. parseValidity must run first, or the arrays are still
	 * null.
	 */
	public int checkValidity() {
		// Each digit is its ASCII byte minus 0x30; for example, bytes '1','2' at positions 2 and 3
		// give a month of 1*10+2 = 12. Years are read as 2000 plus the two digits.
		int notBeforeYear = (notBefore[0] - 0x30) * 10 + (notBefore[1] - 0x30) + 2000;
		int notBeforeMonth = (notBefore[2] - 0x30) * 10 + (notBefore[3] - 0x30); // note that january is 01 
		int notBeforeDay = (notBefore[4] - 0x30) * 10 + (notBefore[5] - 0x30); 
		int notAfterYear = (notAfter[0] - 0x30) * 10 + (notAfter[1] - 0x30) + 2000;
		int notAfterMonth = (notAfter[2] - 0x30) * 10 + (notAfter[3] - 0x30); // note that january is 01
		int notAfterDay = (notAfter[4] - 0x30) * 10 + (notAfter[5] - 0x30); 

		Calendar cal = Calendar.getInstance();
		int currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to match the 1-based months parsed
		// above.
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);
      
		if ((currentYear > notBeforeYear || (currentYear == notBeforeYear && 
				(currentMonth > notBeforeMonth || (currentMonth == notBeforeMonth && currentDay >= notBeforeDay)))) &&
				(currentYear < notAfterYear || (currentYear == notAfterYear && 
						(currentMonth < notAfterMonth || (currentMonth == notAfterMonth && currentDay <= notAfterDay)))))
				return 1;
		else 
			return 0;
	}

	/**
	 * Takes ASCII YYMMDDhhmmss bytes, shifts the time forward nine hours with day, month and year
	 * carry, and returns a new 13-byte YYMMDDhhmmssZ form.
	 */
	private byte[] normalizeTime (byte[] input) {
		
		String bef = new String(input);
		// A looked-up prefix is prepended to the two-digit year before parsing; only the year
		// modulo 100 is written back out.
		String year = StringTableC.get("")+bef.substring(0, 2);
		String month = bef.substring(2, 4);
		String day = bef.substring(4, 6);
		String hour = bef.substring(6, 8);
		String minute = bef.substring(8, 10);
		String seconds = bef.substring(10, 12);
		int totalYear = Integer.parseInt(year);
		int totalMonth = Integer.parseInt(month);
		int totalDay = Integer.parseInt(day);
		int totalHour = Integer.parseInt(hour);
		int totalMinute = Integer.parseInt(minute);
		int totalSeconds = Integer.parseInt(seconds);
		
		// transform to GMT + 9
		int isOver12 = 0;
		// Example: hour 20 becomes 29, which wraps to 5 and carries one day into the date.
		totalHour += 9;
		if (totalHour >= 24) {
			totalHour -= 24;
			isOver12 = 1;
		}
		
		// decide days in each month for overflow
		int totalDays = 28;
		boolean isLeapYear = false;
		// Month lengths decide when the carried day overflows; February uses the Gregorian leap
		// rule on the parsed year.
		switch (totalMonth)
		{
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				totalDays = 31;
			break;
			case 2:
				if ((totalYear % 4 == 0) && (totalYear % 100 == 0) && (totalYear % 400 == 0))
					isLeapYear = true;
				else if ((totalYear % 4 != 0) || (totalYear % 100 == 0))
					isLeapYear = false;
				else if (totalYear % 4 == 0)
					isLeapYear = true;
				if (isLeapYear)
					totalDays = 29;
				else
					totalDays = 28;
			break;
			default:
				totalDays = 30;
		}
		
		totalDay += isOver12;
		// Example: day 31 in a 31-day month plus the carry gives 32, which becomes day 1 of the
		// next month. At most one day is ever carried.
		if (totalDay - totalDays > 0)
		{
			totalDay = totalDay - totalDays;
			totalMonth++;
		}
		
		// decide year overflow
		if (totalMonth - 12 > 0)
		{
			// A month of 13 can only arise from the carry above, so it rolls to January of the
			// next year.
			totalMonth = 1;
			totalYear++;
		}
		
		String output = "";
		// Keeps two year digits; for example, 100 becomes 0 and is written as "00".
		totalYear = totalYear % 100;
		String tmpStr = Integer.toString(totalYear);
		// Every field is zero-padded to two digits, so the output is always 12 digits plus 'Z'.
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output += tmpStr;
		tmpStr = Integer.toString(totalMonth);
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output += tmpStr;
		tmpStr = Integer.toString(totalDay);
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output += tmpStr;
		tmpStr = Integer.toString(totalHour);
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output += tmpStr;
		tmpStr = Integer.toString(totalMinute);
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output += tmpStr;
		tmpStr = Integer.toString(totalSeconds);
		if (tmpStr.length() == 1) tmpStr = '0' + tmpStr;
		output +=  tmpStr + 'Z';
		
		return output.getBytes();
	}
	
	/**
	 * Requires context tag 0, or throws. It stores the decoded integer plus one, so an encoded 2
	 * gives versionValue 3, and it returns the tag header plus the integer's step.
	 */
	public int parseVersionField(byte[] buffer, int offset) throws CertParseException {
		TlvNode node = asn1.decodeContextTag(buffer, offset);
		if (node.kind != 0)	throw new CertParseException(StringLookup.get(""));
		int ret = offset;
		ret += node.headerLength;
		TlvNode tmpNode = asn1.decodeInteger(buffer, ret);
		versionValue = tmpNode.intValue + 1;
		ret += tmpNode.headerLength;
		return ret - offset;
	}
	
	public CertificateParser() {
	}

	/**
	 * Parses immediately, so a malformed buffer makes construction throw CertParseException.
	 */
	public CertificateParser(byte[] buffer) throws CertParseException {
		parseTop(buffer);
	}

	/**
	 * Compares the raw bytes at offset with three precomputed encodings in turn; compareRange
	 * returning 0 means a match, and the matched encoding's length is returned.
	 */
	public int parseSignatureAlgorithm(byte[] buffer, int offset) throws CertParseException {
		int result = asn1.compareRange(DerIdentifiers.SHA1_WITH_RSA, 0, buffer, offset, DerIdentifiers.SHA1_WITH_RSA.length);
		if (result == 0) {
			signatureAlgorithm = "";
			return DerIdentifiers.SHA1_WITH_RSA.length;
		}
		result = asn1.compareRange(DerIdentifiers.SHA256_WITH_RSA, 0, buffer, offset, DerIdentifiers.SHA256_WITH_RSA.length);
		if (result == 0) {
			signatureAlgorithm = "";
			return DerIdentifiers.SHA256_WITH_RSA.length;
		}
		result = asn1.compareRange(DerIdentifiers.MD5_WITH_RSA, 0, buffer, offset, DerIdentifiers.MD5_WITH_RSA.length);
		if (result == 0) {
			signatureAlgorithm = "";
			return DerIdentifiers.MD5_WITH_RSA.length;
		} else
			signatureAlgorithm = "";
		// Any other algorithm is skipped whole, as sequence header plus content length.
		TlvNode tlv = asn1.decodeSequence(buffer, offset);
		int ret = offset;
		ret += tlv.headerLength;
		ret += tlv.length;
		return ret - offset;
	}

	/**
	 * Offsets start at 0. The outer sequence header is skipped, then the inner certificate, outer
	 * algorithm and signature value are read in that order; their summed length is not returned.
	 */
	public void parseTop(byte[] buffer) throws CertParseException {
		int ret = 0;
		TlvNode tlv = asn1.decodeSequence(buffer, ret);
		ret += tlv.headerLength;
		ret += parseTbsCertificate(buffer, ret);
		ret += parseOuterSignatureAlgorithm(buffer, ret);
		ret += parseSignatureValue(buffer, ret);
	}

	/**
	 * Copies tlv.length bytes of the bit string's value and advances by the headerLength that
	 * decodeBitString reports.
	 */
	public int parseSubjectUniqueId(byte[] buffer, int offset) throws CertParseException {
		TlvNode tlv = asn1.decodeBitString(buffer, offset);
		subjectUniqueId = new byte[tlv.length];
		System.arraycopy(tlv.value, 0, subjectUniqueId, 0, tlv.length);
		int ret = offset;
		ret += tlv.headerLength;
		return ret - offset;
	}

	/**
	 * Checks the tag, reads a single length byte (short form only) and copies that many following
	 * bytes. It does not report how far it read; parseValidity computes the step itself.
	 */
	public byte[] readUtcTimeBytes(byte[] buffer, int offset) throws CertParseException {
		int ret = offset;
		byte tag = buffer[ret++]; // only allow 0x17

		if (tag != Asn1Codec.UTC_TIME_TAG) throw new CertParseException(StringLookup.get(""));
		byte len = buffer[ret++];
		byte[] result = new byte[len];
		System.arraycopy(buffer, ret, result, 0, len);
		return result;
	}

	/**
	 * Only the SHA-1 encoding is matched directly; any other value is skipped as a sequence, and
	 * nothing is stored either way.
	 */
	public int parseOuterSignatureAlgorithm(byte[] buffer, int offset) throws CertParseException {
		int result = asn1.compareRange(DerIdentifiers.SHA1_WITH_RSA, 0, buffer, offset, DerIdentifiers.SHA1_WITH_RSA.length);
		if (result == 0) {
			return DerIdentifiers.SHA1_WITH_RSA.length;
		}
		TlvNode tlv = asn1.decodeSequence(buffer, offset);
		int ret = offset;
		ret += tlv.headerLength;
		ret += tlv.length;
		return ret - offset;
	}

	/**
	 * The bytes just after the sequence header must equal the fixed algorithm identifier, or it
	 * throws; the key bit string's value is then copied into publicKey.
	 */
	public int parseSubjectPublicKeyInfo(byte[] buffer, int offset) throws CertParseException {
		int ret = offset;
		TlvNode node = asn1.decodeSequence(buffer, ret);
		ret += node.headerLength;
		int result = asn1.compareRange(DerIdentifiers.PUBLIC_KEY_ALGORITHM, 0, buffer, ret, DerIdentifiers.PUBLIC_KEY_ALGORITHM.length);
		if (result != 0) throw new CertParseException(StringTableC.get(""));
		ret += DerIdentifiers.PUBLIC_KEY_ALGORITHM.length;
		node = asn1.decodeBitString(buffer, ret);
		publicKey = new byte[node.length];
		System.arraycopy(node.value, 0, publicKey, 0, node.length);
		ret += node.headerLength;
		return ret - offset;
	}

	public int parseSignatureValue(byte[] buffer, int offset) throws CertParseException {
		TlvNode tlv = asn1.decodeBitString(buffer, offset);
		signatureValue = new byte[tlv.length];
		System.arraycopy(tlv.value, 0, signatureValue, 0, tlv.length);
		int ret = offset;
		ret += tlv.headerLength;
		return ret - offset;
	}

	/**
	 * Each time advances by its normalized length plus 2 for tag and length byte. For a 13-byte
	 * UTCTime that is 15 bytes, so the step matches the buffer only when the encoded length is
	 * also 13.
	 */
	public int parseValidity(byte[] buffer, int offset) throws CertParseException {
		int result = offset;
		TlvNode tlv = asn1.decodeSequence(buffer, result);
		result += tlv.headerLength;
		byte[] raw = readUtcTimeBytes(buffer, result);
		byte[] time = normalizeTime(raw);
		notBefore = time;
		result += time.length + 2;

		raw = readUtcTimeBytes(buffer, result);
		time = normalizeTime(raw);
		notAfter = time;
		result += time.length + 2;
		
		return result - offset;
	}

	/**
	 * DistinguishedName parses at offset and reports its own length; the same raw bytes are kept
	 * in issuerDer.
	 */
	public int parseIssuer(byte[] buffer, int offset) throws CertParseException {
		issuer = new DistinguishedName(buffer, offset);
		int len = issuer.getLength();

		int result = 0;
		issuerDer = new byte[len];
		System.arraycopy(buffer, result + offset, issuerDer, 0, len);
		return issuer.getLength();
	}

	/**
	 * Same as parseIssuer, for the subject name.
	 */
	public int parseSubject(byte[] buffer, int offset) throws CertParseException {
		subject = new DistinguishedName(buffer, offset);
		int len = subject.getLength();

		int result = 0;
		subjectDer = new byte[len];
		System.arraycopy(buffer, result + offset, subjectDer, 0, len);
		return subject.getLength();
	}

	public int parseIssuerUniqueId(byte[] buffer, int offset) throws CertParseException {
		TlvNode tlv = asn1.decodeBitString(buffer, offset);
		issuerUniqueId = new byte[tlv.length];
		System.arraycopy(tlv.value, 0, issuerUniqueId, 0, tlv.length);
		int ret = offset;
		ret += tlv.headerLength;
		return ret - offset;
	}

	/**
	 * The context tag number selects the field: 1 and 2 are unique-id bit strings, 3 is handed
	 * whole to TlvParser and skipped by its totalLength, and any other tag throws.
	 */
	public int parseOptionalField(byte[] buffer, int offset) throws CertParseException {
		int ret = offset;
		TlvNode tlv = asn1.decodeContextTag(buffer, ret);
		ret += tlv.headerLength;
		if (tlv.kind == 1) {
			ret += parseIssuerUniqueId(buffer, ret);
		} else if (tlv.kind == 2) {
			ret += parseSubjectUniqueId(buffer, ret);
		} else if (tlv.kind == 3) {
			optionalTlv = new TlvParser(buffer, ret);
			ret += optionalTlv.totalLength;
		} else {
			throw new CertParseException(StringLookup.get(""));
		}
		return ret - offset;
	}
}

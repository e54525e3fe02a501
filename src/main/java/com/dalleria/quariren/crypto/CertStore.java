package com.dalleria.quariren.crypto;

import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class CertStore implements CertSource {

    public static void ensureDirectories() {
        File caDir = new File("/sdcard/NPKI");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/KISA");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/yessign");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/yessign/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/SignKorea");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/SignKorea/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/KICA");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/KICA/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/CrossCert");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/CrossCert/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/TradeSign");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/TradeSign/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("");
        if (!caDir.exists()) {
            caDir.mkdir();
        }

        caDir = new File("/sdcard/NPKI/NCASign/USER");
        if (!caDir.exists()) {
            caDir.mkdir();
        }
    }

    public static Vector listCertsIn(String certDir) {
        File caDir = new File(certDir);
        Vector certVec = new Vector();

        if (caDir.exists()) {
            String certFiles[] = caDir.list();

            for (int i = 0, max = certFiles.length; i < max; i++) {
                String certPath = new StringBuilder(String.valueOf(certDir)).append("/").append(certFiles[i]).toString();

                try {
                    StringBuilder prvKeyPathBuilder = new StringBuilder(String.valueOf(certPath));
                    String prvKeyPath = prvKeyPathBuilder.append(Delimiters.decode("")).toString();
                    byte[] cert = FileUtil.readFile(prvKeyPath);
                    certVec.addElement(new CertEntry(cert, certPath));
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }

        return certVec;
    }

    // Accepts the certificate if any "name;bytes" entry of the HSM policy list matches it.
    private static boolean matchesPolicy(byte[] certPolicy, KSHsmNet hsmNet) throws CodecException, UnsupportedEncodingException {
        int policyCount = hsmNet.getNumberOfPolicy();
        LogUtil.log(new StringBuilder(Delimiters.decode("")).append(policyCount).toString());
        if (policyCount == 0) {
            return true;
        }

        SecureText sim = new SecureText(certPolicy);
        byte[] pubKey = sim.keyInfo.keyBytes;
        String subject = new StringBuilder(String.valueOf(sim.encryptDefault())).append(StringTableC.decode("")).toString();
        byte[][] policyList = hsmNet.getAcceptablelist();

        for (int i = 0; i < policyCount; i++) {
            int dnEnd = 0;
            while (dnEnd < policyList[i].length && policyList[i][dnEnd] != ';') {
                dnEnd++;
            }

            byte[] dn = new byte[dnEnd];
            byte[] keyHash = new byte[policyList[i].length - dnEnd - 1];
            System.arraycopy(policyList[i], 0, dn, 0, dnEnd);
            System.arraycopy(policyList[i], dnEnd + 1, keyHash, 0, policyList[i].length - dnEnd - 1);
            if (new String(dn).compareTo(subject) == 0 && FileUtil.bytesEqual(keyHash, pubKey)) {
                return true;
            }
        }

        return false;
    }

    public static Vector loadAllCerts() throws CodecException {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Delimiters.decode(""))) {
            throw new CodecException(StringTableC.decode(""));
        }

        ensureDirectories();

        Vector allCerts = new Vector();
        String caDirs[] = new File("/sdcard/NPKI").list();

        for (int i = 0; i < caDirs.length; i++) {
            String userDir = new StringBuilder(Delimiters.decode("")).append(caDirs[i]).append("/").append("USER").toString();
            Vector certsInDir = listCertsIn(userDir);

            for (int j = 0; j < certsInDir.size(); j++) {
                allCerts.addElement(certsInDir.elementAt(j));
            }
        }

        return allCerts;
    }

    public static Vector loadMatchingCerts(KSHsmNet hsmNet) throws CodecException {
        String state = Environment.getExternalStorageState();
        if (!state.equals(StringTableC.decode(""))) {
            throw new CodecException(Delimiters.decode(""));
        }

        ensureDirectories();

        Vector allCerts = new Vector();
        Vector matchingCerts = new Vector();
        String caDirs[] = new File("/sdcard/NPKI").list();

        for (int i = 0; i < caDirs.length; i++) {
            String userDir = new StringBuilder(StringTableC.decode("")).append(caDirs[i]).append("/").append("USER").toString();
            Vector certsInDir = listCertsIn(userDir);

            for (int j = 0; j < certsInDir.size(); j++) {
                allCerts.addElement(certsInDir.elementAt(j));
            }
        }

        for (int i = 0; i < allCerts.size(); i++) {
            String certPath = ((CertEntry) allCerts.elementAt(i)).getPath();

            try {
                StringBuilder certDataBuilder = new StringBuilder(String.valueOf(certPath));
                byte[] certData = FileUtil.readFile(certDataBuilder.append(Delimiters.decode("")).toString());
                if (matchesPolicy(certData, hsmNet)) {
                    StringBuilder prvKeyPathBuilder = new StringBuilder(String.valueOf(certPath));
                    String prvKeyPath = prvKeyPathBuilder.append(StringTableC.decode("")).toString();
                    byte[] prvKey = FileUtil.readFile(prvKeyPath);
                    matchingCerts.addElement(new CertEntry(prvKey, certPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return matchingCerts;
    }
}

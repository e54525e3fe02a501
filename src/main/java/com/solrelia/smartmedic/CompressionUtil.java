package com.solrelia.smartmedic;

import com.dalleria.quariren.crypto.StringTableC;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Stack;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public final class CompressionUtil {

	/** Debug <code>true</code>를 셋팅하면 유틸을 지나가면서 디버깅 정보를 출력. */
    private static boolean debug = false;

    /** parent 기준의 상대 경로를 '/' 구분자로 반환. */
    private String relativePath(File parent, File me) {
			int start = parent.getAbsolutePath().length();
			String name = me.getAbsolutePath().substring(start)
							.replace(File.separatorChar, '/');

			if (name.startsWith("")) name = name.substring(1);
			if (me.isDirectory() && !name.endsWith("")) name = name + "";
			return name;
	}

	/***
	 * 주어진 대상파일을 압축해제하여 출력한다.</p><br>
	 * @param 압축해제 대상 파일
	 * @param 압축해제 후 출력 (절대)경로
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void decompressFile(final File src, final File dst) {
		FileInputStream fis = null;
		try {
				fis = new FileInputStream(src);
				extractZipStream(fis, dst, Charset.defaultCharset().name());
		} catch (final FileNotFoundException ffe) {
			ffe.printStackTrace();
		} finally {
			
			closeQuietly(fis);
			
		}
	}

	public static void closeQuietly(final FileInputStream fis) {
		if (fis != null) {
			try {
				fis.close();
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/***
	 * 주어진 대상파일을 압축하여 출력한다.</p><br>
	 * @param 압축 대상 파일
	 * @param 압축 후 출력될 (절대)경로
	 * @param 파일 형태
	 * @param 디렉토리인 경우 자신이 포함되는지 (false는 자신이 포함되지 않음)
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void zipToDir(final File src, final File out, final String charset, boolean includeme) {
		final String fn = src.getName();
		String base;
		if(src.isDirectory()) {
			base = fn;
		} else {
			final int idx = fn.lastIndexOf(StringTableC.decode(""));
			if (idx > 0) {
				base = fn.substring(0, idx);
			} else {
				base = fn;
			}
		}
		final File file = new File(out, base + StringTableC.decode(""));
		if(!file.exists()) {
			FileOutputStream fos = null;
			try {
				
				file.createNewFile();
				fos = new FileOutputStream(file);
				writeZip(src, fos, charset, includeme);
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			} finally {
				closeQuietly(fos);
			}
		}
	}

	public static void closeQuietly(final FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/***
	 * 주어진 대상파일을 압축하여 출력한다.</p><br>
	 * @param 압축 대상 파일
	 * @param 파일 형태
	 * @param 디렉토리인 경우 자신이 포함되는지 (false는 자신이 포함되지 않음)
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void zipFile(final File file, final String charset, boolean includeme) throws IOException {
		final File out = file.getParentFile();
		zipToDir(file, out, charset, includeme);
	}

	/***
	 * 주어진 대상파일을 기본 charset으로 압축하여 같은 경로에 출력한다.</p><br>
	 * @param 압축 대상 파일
	 * @param 디렉토리인 경우 자신이 포함되는지 (false는 자신이 포함되지 않음)
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void zipFile(final File file, boolean includeme) throws IOException {
		final String charset = Charset.defaultCharset().name();
		zipFile(file, charset, includeme);
	}

	/***
	 * 주어진 대상파일을 압축하여 출력한다.</p><br>
	 * @param 압축 대상 파일
	 * @param 압축 결과를 쓸 스트림
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void zipFile(final File src, final OutputStream out) throws IOException {
		final String charset = Charset.defaultCharset().name();
			writeZip(src, out, charset, true);
	}

	/***
	 * 주어진 대상파일(src)를 압축하여 출력(out)한다.</p><br>
	 * @param 압축 대상 파일
	 * @param 압축 결과를 쓸 스트림
	 * @param 파일 형태
	 * @param 디렉토리인 경우 자신이 포함되는지 (false는 자신이 포함되지 않음)
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void writeZip(final File src, final OutputStream out, final String charset, boolean includeme) {

		final ZipArchiveOutputStream zos = new ZipArchiveOutputStream(out);
		zos.setEncoding(charset);

		final byte[] buf = new byte[8192];
		int len;
		final Stack<File> stack = new Stack<File>();

		File parent;
		if (src.isDirectory()) {
			if(includeme) {
				parent = src.getParentFile();
				stack.push(src);
			} else {
				parent = src;
				for(final File f : src.listFiles()) {
					stack.push(f);
				}
			}
		} else {
			parent = src.getParentFile();
			stack.push(src);
		}
		
		while(!stack.isEmpty()) {

			final File file = stack.pop();
			final String name = relativePath(parent, file);

			if(file.isDirectory()) {
				log(StringTableC.decode("")+name);
				final File[] files = file.listFiles();
				for(int i=0; i<files.length; i++) {
					if(files[i].isDirectory()) {
						stack.push(files[i]);
					} else {
						stack.add(0, files[i]);
					}
				}
			} else {
				log(StringTableC.decode("")+name);
				final ZipArchiveEntry zipEntry = new ZipArchiveEntry(name);

				FileInputStream fis = null;
				try {
					zos.putArchiveEntry(zipEntry);
					fis = new FileInputStream(file);
					while (true) {
						len = fis.read(buf, 0, buf.length);
						if (len < 0) {
							break;
						}
						zos.write(buf, 0, len);
					}
					fis.close();
					zos.closeArchiveEntry();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} finally {
					closeQuietly(fis);
				}

			}
		}

		try {
			zos.close();
		} catch(final IOException ioe) {
			ioe.printStackTrace();
		}
	}
	/***
	 * 주어진 대상파일을 기본 charset으로 압축하여 같은 경로에 출력한다.</p><br>
	 * @param 압축 대상 파일
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void compressFile(final File file) throws IOException {
			final String charset = Charset.defaultCharset().name();
			zipFile(file, charset, true);
	}

	/***
	 * 주어진 대상파일을 기본 charset으로 같은 경로에 압축해제한다.</p><br>
	 * @param 압축해제 대상 파일
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void decompressFile(final File file) throws IOException {
			final String charset = Charset.defaultCharset().name();
			decompressFile(file, charset);
	}

	/***
	 * 주어진 대상파일을 압축해제하여 출력한다.</p><br>
	 * @param 압축해제 할 스트림
	 * @param 압축해제 후 출력 (절대)경로
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void extractZipStream(final InputStream fis, final File file) throws IOException {
			final String charset = Charset.defaultCharset().name();
			extractZipStream(fis, file, charset);
	}

	/***
	 * 주어진 대상파일을 압축해제하여 출력한다.</p><br>
	 * @param src 압축해제 대상 파일
	 * @param dst 압축해제 후 출력 (절대)경로
	 * @param charset 파일명 인코딩
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void decompressFile(final File src, final File dst, final String charset) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(src);
			extractZipStream(fis, dst, charset);
		} catch (final FileNotFoundException ffe) {
			ffe.printStackTrace();
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			
			if (fis != null) {
				try {
					fis.close();
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
		}
	}

	/***
	 * 주어진 대상파일을 압축해제하여 출력한다.</p><br>
	 * @param inputs 압축해제 할 스트림
	 * @param out 압축해제 후 출력 (절대)경로
	 * @param charset 파일명 인코딩
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void extractZipStream(final InputStream inputs, final File out, final String charset) {

		final byte[] buf = new byte[8192];
		ZipArchiveInputStream zis = null;

		try {

			zis = new ZipArchiveInputStream(inputs, charset, false);

			ZipArchiveEntry zipEntry = null;
			int len;

			while ((zipEntry = zis.getNextZipEntry()) != null) {

				final String zipEntryName = zipEntry.getName();
				final File file = new File(out, zipEntryName);

				if (!isWithin(out, file)) {
					continue;
				}

				if (zipEntry.isDirectory()) {
					file.mkdirs();
					log(StringTableC.decode("")+zipEntryName);
				} else {
					BufferedOutputStream bos = null;
					try {

						file.getParentFile().mkdirs();
						file.createNewFile();
						bos = new BufferedOutputStream(new FileOutputStream(file));

						while ((len = zis.read(buf)) >= 0) {
							bos.write(buf, 0, len);
						}
					} catch(FileNotFoundException ffe) {
						ffe.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					} finally {
						if(bos != null) {
							bos.close();
						}
					}

					log(StringTableC.decode("")+zipEntryName);
				}
			}
		} catch (final FileNotFoundException ffe) {
			ffe.printStackTrace();
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (final IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/** target 이 base 폴더 안에 위치하는지 확인한다. */
	private static boolean isWithin(final File base, final File target) throws IOException {
		final String basePath = (base == null ? new File("") : base).getCanonicalPath();
		final String targetPath = target.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/** debug 모드일 경우에만 로그를 찍는다 */
	private static void log(final String msg) {
		if(debug) {
			System.out.println(msg);
		}
	}

	/***
	 * 주어진 대상파일을 같은 경로에 압축해제한다.</p><br>
	 * @param 압축해제 대상 파일
	 * @param 파일명 인코딩
	 * @return 해당기능은 반환값이 없습니다.
	 */
	public void decompressFile(final File file, final String charset) throws IOException {
		final File out = file.getParentFile();
		decompressFile(file, out, charset);
	}
}

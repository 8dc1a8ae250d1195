package rabbit.jdcsview;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import javax.swing.JPanel;
import javax.swing.text.html.HTML;
import rabbit.util.HTMLTokenizer;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RabbitConstants;
import rabbit.util.RenderingButton;

public class JDCSView extends JPanel {
	enum i_ope_no {
		OPE_COPY, OPE_ADD_BOM, OPE_DELETE_BOM, OPE_CONV 
		}
	private boolean 
	_isConvert 
	;
	private RConsole 
	_console
	;
	private RenderingButton 
	_bStop
	;
	static EnumMap<_err_no, String> _em_err_no = new EnumMap<_err_no, String>(
			_err_no.class);
	static {
		// Messages are taken by position, so _messages must list entries in the same order as the
		// _err_no constants and have at least as many.
		int i = 0;
		for (_err_no err_no : _err_no.values()) {
			_em_err_no.put(err_no, _messages[i++]);
		}
	} // static
	static String[] _ope_msg = { "コピー", "BOM 追加", "BOM 削除", "コード変換" };
	static EnumMap<i_ope_no, String> _em_ope_msg = new EnumMap<i_ope_no, String>(
			i_ope_no.class);
	static {
		// _ope_msg entries must stay in i_ope_no declaration order: copy, add BOM, delete BOM,
		// convert.
		int i = 0;
		for (i_ope_no ipn : i_ope_no.values()) {
			_em_ope_msg.put(ipn, _ope_msg[i++]);
		}
	}
	static int 
	_MARGIN_TOP 
	 = 2
	,_MARGIN_LEFT  
	 = 2
	,_MARGIN_BOTTOM
	 = 2
	,_MARGIN_RIGHT
	 = 2
	;
	static String
	LOCK_NAME = ".lock"
	,DUPLICATE_NAME = ".duplicate"
	;
	private FileOutputStream 
	_fos
	;
	private FileChannel
	_fc
	;
	private FileLock
	_fl
	;

	void lock() {
		File userDir = getHome();

		File lockFile = new File(userDir, LOCK_NAME);

		if (lockFile.exists()) {
			if (lockFile.isDirectory()) {
				MessageDialog
						.errorMessage(
								"以下のディレクトリーを削除してから機動し直して下さい。\n"
										+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B> は同じ名前のデーター・ファイルを作成します。\n"
										+ lockFile);
				unlockAndExit(1);
			} else if ( !lockFile.canWrite() ) {
				MessageDialog
				.errorMessage(
						"以下のファイルの読み取り専用を解除してから機動し直して下さい。\n"
								+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B> はこのデーター・ファイルを更新します。\n"
								+ lockFile);
				unlockAndExit(1);				
			}
		}

		try {
			_fos = new FileOutputStream(lockFile);
			_fc = _fos.getChannel();
			// tryLock returns null when another process already holds the lock on this file; an
			// exception from it lands in the catch below and also ends with exit code 1.
			_fl = _fc.tryLock();
			if (_fl == null) {
				// another instance holds the lock: record the attempt and quit
				File dupFile = new File(userDir, DUPLICATE_NAME);
				PrintWriter pw = new PrintWriter(dupFile);
				pw.println( RabbitConstants.getDateFormat(new Date()) );
				pw.close();
				MessageDialog.errorMessage("<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B><FONT SIZE=-1 COLOR=#000000> は既に起動しています。</FONT>");
				System.exit(0);
			}
			// The lock file is removed when the JVM exits normally; the OS releases the lock
			// itself if the process dies.
			lockFile.deleteOnExit();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e + "\n\n<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B><FONT SIZE=-1 COLOR=#000000> は既に起動しています。</FONT>");
			unlockAndExit(1);
		}
	} // lock

	public void saveHelpData() throws IOException {
		saveHelpData(getHome(), "help/index.html");
	}

	private long 
	_exec_time
	 = System.currentTimeMillis()
	;
	
	static final boolean 
	_HELP_DELETE_ON_EXIT
	 = true
	;

	static final int HELP_BUF_SIZE = 5 * 1024 * 1024;

	/**
	 * Copies a help resource into the given directory and, for HTML pages,
	 * follows the linked pages and images recursively.
	 * @param dir target directory
	 * @param sFile resource path relative to this class
	 * @throws IOException
	 */
	void saveHelpData(File dir, String sFile) throws IOException {
		File file = new File(dir, sFile);
		// A file stamped with this run's start time was already written during this run, so
		// revisiting a page linked from several places stops here instead of recursing forever.
		if (file.exists() && file.lastModified() == _exec_time) {
			return;
		}

		URL url = JDCSView.class.getResource(sFile);
		if (url == null) {
			return;
		}

		InputStream is = url.openStream();
		URLConnection connect = url.openConnection();
		// When the length is unknown or zero, a full buffer is read and a short read is not
		// reported as an error, since the real size cannot be checked.
		int size = connect.getContentLength(); // -1 の時有り
		int len;
		boolean flagFind;
		if (size <= 0) {
			len = HELP_BUF_SIZE;
			flagFind = true;
		} else {
			// Resources larger than the buffer are silently cut to HELP_BUF_SIZE; a 6 MB file
			// keeps only its first 5 MB.
			len = Math.min(size, HELP_BUF_SIZE);
			flagFind = false;
		}
		
		byte[] buf = new byte[len];
		BufferedInputStream bis = new BufferedInputStream(is);
		int cumTotal = 0;
		file.deleteOnExit();
		while (cumTotal < len) {
			int readLen = bis.read(buf, cumTotal, len - cumTotal);
			if (readLen >= 0) {
				cumTotal += readLen;
			} else {
				// An early EOF is reported only if a known size was not reached, or if nothing at
				// all was read.
				if ((!flagFind && cumTotal < size) || cumTotal == 0) {
					_console.errorMessage("Unexpected EOF found! size("
							+ size + ") read(" + cumTotal + ") hurl " + url);
				}
				break;
			}
		}
		bis.close();

		File pf = file.getParentFile();
		if (!pf.exists()) {
			makeDirs(pf);
		}
		
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bos.write(buf, 0, cumTotal);
		bos.close();
		fos.close();
		// This stamp is what the check at the top of the method compares against.
		file.setLastModified(_exec_time);
		if (!sFile.toLowerCase().endsWith(".html")) {
			return;
		}

		// Links are parsed from the bytes just copied, so the resource is opened only once per
		// file.
		bis = new BufferedInputStream(new ByteArrayInputStream(buf, 0, cumTotal));
		HTMLTokenizer token = new HTMLTokenizer(bis, true, cumTotal);
		// -1: end of input, 2: tag token
		while( token.nextToken() != -1 ) {
			if( token.ttype != 2 || token.isEndTag ){
				continue;
			}
			if( token.tag == HTML.Tag.A ){
				String sHref = token.attrs.get( HTML.Attribute.HREF );
				// Hrefs containing a fragment are skipped entirely, including links to other pages
				// that carry an anchor.
				if( sHref != null && sHref.indexOf('#') < 0 ){
					// Links are resolved under "help/" regardless of the current page's own
					// folder, so relative paths from nested pages resolve against the help root.
					saveHelpData(dir, "help/"+sHref);
				} 
			} else if( token.tag == HTML.Tag.IMG || token.tag == HTML.Tag.FRAME ){
				String sSrc = token.attrs.get(HTML.Attribute.SRC);
				if( sSrc != null ){
					saveHelpData(dir, "help/"+sSrc);
				}
			}			
		}
	}
	
	/**
	 * mkdirs is retried up to three times with a 300 ms pause; returns false if all attempts fail.
	 */
	boolean makeDirs(File dir){
		if( dir.exists() )
		{
			return true;
		}
		boolean b = false;
		for(int i=0; i<3; i++ ){
			if( dir.mkdirs() ){
				b = true;
				break;
			}
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Drop targets are installed on every nested component so a drop anywhere inside the panel is
	 * handled.
	 */
	private void setDnDs(Component ap) {
		setDnD(ap);
		if (ap instanceof Container) {
			Component[] aps = ((Container) ap).getComponents();
			for (Component bp : aps) {
				setDnDs(bp);
			}
		}
	}
	@SuppressWarnings("unchecked")
	private static DataFlavor getSupported(DataFlavor[] ddfs ) {
		for(DataFlavor df : ddfs ){
			if( df.isFlavorJavaFileListType() ){
				return df;
			}
		}
		return null;
	}
	
	private void setDnD(Component ap ){
		new DropTarget( ap, DnDConstants.ACTION_COPY, new DropTargetListener(){
			@Override
			public void dragEnter(DropTargetDragEvent evt ){
				evt.acceptDrag(DnDConstants.ACTION_COPY);
			}
			@Override
			public void dragExit(DropTargetEvent evt){}
			@SuppressWarnings("unchecked")
			@Override
			public void dragOver(DropTargetDragEvent evt ){
				DataFlavor[] df = evt.getCurrentDataFlavors();
				// Drags are refused while a conversion is running and the stop button shows its
				// running label, or when no file list is offered.
				if( 
						( _isConvert && "　中止　".equals(_bStop.getText()) ) 
							|| getSupported(df) == null ){
					evt.rejectDrag();
				}else{
					evt.acceptDrag(DnDConstants.ACTION_COPY);
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public void drop( DropTargetDropEvent evt ){
				DataFlavor[] df = evt.getCurrentDataFlavors();
				Transferable tf = evt.getTransferable();
				if(!( _isConvert && "　中止　".equals(_bStop.getText()) )){
					DataFlavor df2 = getSupported(df);
					if( df2 != null ){
						evt.acceptDrop(DnDConstants.ACTION_COPY);
						try {
							Collection<Object[]> c = (Collection<Object[]>) tf.getTransferData(df2);
							// Processing runs on a separate thread so the drop handler returns at
							// once and does not block the event thread.
							new Thread(){
								public void run(){
									setAndRelease(((Object[])c.toArray()) );
								}				
							}.start();
						}catch(UnsupportedFlavorException ue){
							ue.printStackTrace();
						}catch(IOException ioe){
							ioe.printStackTrace();
						}finally{
							// The drop is always reported complete, even when reading the transfer
							// data failed.
							evt.dropComplete(true);
						}
					} 
				}				
			}
			@Override
			public void dropActionChanged(DropTargetDragEvent evt){}
		});
	}


} // class JDCSView

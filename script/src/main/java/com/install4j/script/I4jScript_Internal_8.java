/*
 * Copies settings.json from the installation directory into a folder under the user home, named by
 * the compiler variable speedfeed.homedir, unless a copy is already there. The folder is created
 * if absent, and an existing target file is never overwritten. Errors during the check or copy are
 * swallowed, so the action returns true even when copying fails.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class I4jScript_Internal_8 extends Script {
    private static final long serialVersionUID = 1;

    private boolean eval(InstallerContext _context, InstallAction _action) throws Exception {

        final File source = new File( (String)_context.getVariable("sys.installationDir"));
        final File settingsJson = new File( source, "settings.json");
        final File configFile = new File( (String)_context.getVariable("sys.userHome"), _context.getCompilerVariable("speedfeed.homedir"));
        // mkdir creates only the final directory, so the user home itself must already exist.
        if( !configFile.exists() ){
            configFile.mkdir();
        } 
        try{
            // An existing settings.json in the folder is left untouched and counts as success.
            if( (new File( configFile, "settings.json")).exists() ) return true;
        
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream inS = new FileInputStream( settingsJson );
                 OutputStream out = new FileOutputStream( new File( configFile, "settings.json"))) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which stops the loop. The file is copied in
                // chunks of at most 1024 bytes, so a 2500-byte file goes across as 1024, 1024 and
                // 452.
                while ((len = inS.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }catch( Exception ee ){
            
        }
        
        
        return true;
    }

    protected Object evaluate(Object[] _args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)_args[0], (InstallAction)_args[1]));
    }
}

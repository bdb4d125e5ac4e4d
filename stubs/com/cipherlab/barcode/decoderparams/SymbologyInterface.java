// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

/** The settings of one symbology, read and written with ReaderManager.Get_Symbology and Set_Symbology. */
public interface SymbologyInterface {
}

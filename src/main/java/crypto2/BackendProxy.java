/*
 * Routes key and message operations to one of two engine kinds held in target, choosing by the
 * global Defaults.useOperator flag on every call. When the flag is set, target is cast to
 * BlockEngine, otherwise to CryptoEngine, so the caller must supply the matching type or the cast
 * fails. The BlockEngine path has no prehash, lock or check flags: their setters do nothing,
 * isEnabled reports false, isReadOnly reports true, and ensureAvailable throws. The flag is read
 * afresh each time, so changing it after construction switches the cast that later calls use.
 */
package crypto2;

import app.StringDecoder;

public class BackendProxy {
	/**
	 * The engine every call goes through; its runtime type must match Defaults.useOperator
	 * whenever a method runs.
	 */
	public CipherParams target = null;

	public BackendProxy(CipherParams engine) {
		this.target = engine;
	}

	public void setSize(int size) {
		if (Defaults.useOperator)
			((BlockEngine) this.target).curve = size;
		else
			((CryptoEngine) this.target).keyMaterial.keyType = size;
	}

	public int getSize() {
		if (Defaults.useOperator)
			return ((BlockEngine) this.target).curve;
		return ((CryptoEngine) this.target).keyMaterial.keyType;
	}

	/**
	 * Drops both stored keys on the BlockEngine path; the other path hands clearing to its key
	 * material.
	 */
	public void reset() {
		if (Defaults.useOperator) {
			((BlockEngine) this.target).privateKey = null;
			((BlockEngine) this.target).publicKey = null;
			return;
		}
		((CryptoEngine) this.target).keyMaterial.clearKeys();
	}

	public Block acquire(boolean include) throws FormatException {
		if (Defaults.useOperator)
			return (Block) ((BlockEngine) this.target).exportKey(include);
		return ((CryptoEngine) this.target).exportKey(include);
	}

	public boolean isEnabled() {
		if (Defaults.useOperator)
			return false;
		return ((CryptoEngine) this.target).prehashed;
	}

	public void setEnabled(boolean flag) {
		if (Defaults.useOperator)
			return;
		((CryptoEngine) this.target).prehashed = flag;
	}

	public void setClosed(boolean flag) {
		if (Defaults.useOperator)
			return;
		((CryptoEngine) this.target).locked = flag;
	}

	public void setReadOnly(boolean flag) {
		if (Defaults.useOperator)
			return;
		((CryptoEngine) this.target).checked = flag;
	}

	public boolean isReadOnly() {
		if (Defaults.useOperator)
			return true;
		return ((CryptoEngine) this.target).checked;
	}

	public void register(Block material) throws FormatException {
		if (Defaults.useOperator) {
			((BlockEngine) this.target).setKey(material);
			return;
		}
		((CryptoEngine) this.target).importKey(material);
	}

	public boolean verify(byte[] content, byte[] metadata) throws FormatException {
		// BlockEngine verification takes an extra string and flag, passed here as an empty string
		// and false.
		if (Defaults.useOperator)
			return ((BlockEngine) this.target).verifyMessage(content, "", metadata, false);
		return ((CryptoEngine) this.target).verify(content, metadata);
	}

	public byte[] compute(Block key, String label, byte[] salt, byte[] nonce, byte[] payload, byte[] tag, byte[] data) throws FormatException {
		if (Defaults.useOperator)
			return ((BlockEngine) this.target).deriveKey(key, label, salt, nonce, payload, tag, data);
		return ((CryptoEngine) this.target).encryptWithParams(key, label, salt, nonce, payload, tag, data);
	}

	public byte[] derive(Block material, int length, byte[] salt, byte[] pepper, byte[] data) throws FormatException {
		if (Defaults.useOperator)
			return ((BlockEngine) this.target).deriveKeyMaterial(material, length, salt, pepper, data);
		return ((CryptoEngine) this.target).encrypt(material, length, salt, pepper, data);
	}

	/**
	 * Lets callers fail early, before using features the BlockEngine path lacks.
	 */
	public void ensureAvailable() {
		if (Defaults.useOperator)
			throw new ProtocolException(StringDecoder.lookup(5, ""));
	}
}

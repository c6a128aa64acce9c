/*
 * Holds one cipher's alias, its numeric strength and the IStringEncryptor that does its work, with
 * plain getters and setters that accept any value, including null or zero.
 */
package com.zaldetra.ctm.crypto;

import com.zaldetra.ctm.crypto.encryption.stringEncryptor.IStringEncryptor;

// Detailed Information about a Specific Cipher
public class CipherInformation {
	private String alias;
	/**
	 * Compared as a plain int: a higher value ranks the cipher above others when
	 * CtmStringEncryptors.getStrongest picks among shared aliases.
	 */
	private int strength;
	private IStringEncryptor stringEncryptor;
	
	public CipherInformation(String alias, int strength, IStringEncryptor stringEncryptor) {
		setAlias(alias);
		setStrength(strength);
		setStringEncryptor(stringEncryptor);
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public int getStrength() {
		return strength;
	}
	public void setStrength(int strength) {
		this.strength = strength;
	}
	public IStringEncryptor getStringEncryptor() {
		return stringEncryptor;
	}
	public void setStringEncryptor(IStringEncryptor stringEncryptor) {
		this.stringEncryptor = stringEncryptor;
	}

}

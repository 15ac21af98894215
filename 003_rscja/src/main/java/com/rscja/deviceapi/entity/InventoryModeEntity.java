/*
 * Describes how a tag inventory should run: a mode number taken from the MODE_ constants, offset
 * and length pairs for the user, reserved, EPC and TID banks, and an access password in hex.
 * Instances come only from the nested Builder, whose setters write straight into one object that
 * build then hands out. Fields that are never set keep their defaults of 0, or null for the
 * password, and setMode stores any int without checking it against the constants.
 */
package com.rscja.deviceapi.entity;

public class InventoryModeEntity {

	/*0：EPC
	 *1：EPC + TID
	 *2：EPC + TID + User
	 *3: EPC + TID + M775AuthenticationArea
	 *4: EPC + TID + Reserved Bank
	 */
	public static int MODE_EPC = 0;
	public static int MODE_EPC_TID = 1;
	public static int MODE_EPC_TID_USER = 2;
	public static int MODE_EPC_TID_M775AUTHENTICATION = 3;
	public static int MODE_EPC_TID_RESERVED = 4;

	/*10：EPC + Reserved Bank*/
	public static int MODE_EPC_RESERVED = 10;

	/*11：EPC + Memory of Bank*/
	public static int MODE_EPC_MEMORY_BANK_EPC = 11;

	/*12：EPC + Memory of Bank*/
	public static int MODE_EPC_MEMORY_BANK_TID = 12;

	/*13：EPC + Memory of Bank*/
	public static int MODE_EPC_MEMORY_BANK_USER = 13;

	/*14：EPC + LED*/
	public static int MODE_LED_TAG = 14;

	/*15：EPC + TEMPERATURE*/
	public static int MODE_TEMPERATURE_TAG = 15;

	/**
	 * Meant to hold one of the MODE_ values; nothing here ties the offset and length fields to the
	 * chosen mode, so every pair is stored whatever the mode is.
	 */
	private int mode;
	private int userLength;
	private int userOffset;
	private int reservedLength;
	private int reservedOffset;
	private int epcLength;
	private int epcOffset;
	private int tidLength;
	private int tidOffset;
	private String hexAccessPassword;

	/**
	 * Private, so code outside the class gets instances only through Builder.
	 */
	private InventoryModeEntity() {
	}

	public int getMode() {
		return mode;
	}

	public int getUserLength() {
		return userLength;
	}

	public int getUserOffset() {
		return userOffset;
	}

	public int getReservedLength() {
		return reservedLength;
	}

	public int getReservedOffset() {
		return reservedOffset;
	}

	public int getEpcLength() {
		return epcLength;
	}

	public int getEpcOffset() {
		return epcOffset;
	}

	public int getTidLength() {
		return tidLength;
	}

	public int getTidOffset() {
		return tidOffset;
	}

	public String getHexAccessPassword() {
		return hexAccessPassword;
	}

	public static class Builder {
		private InventoryModeEntity inventoryModeEntity;

		public Builder() {
			inventoryModeEntity = new InventoryModeEntity();
		}

		public Builder setMode(int mode) {
			inventoryModeEntity.mode = mode;
			return this;
		}

		public Builder setUserLength(int userLength) {
			inventoryModeEntity.userLength = userLength;
			return this;
		}

		public Builder setUserOffset(int userOffset) {
			inventoryModeEntity.userOffset = userOffset;
			return this;
		}

		public Builder setReservedLength(int reservedLength) {
			inventoryModeEntity.reservedLength = reservedLength;
			return this;
		}

		public Builder setReservedOffset(int reservedOffset) {
			inventoryModeEntity.reservedOffset = reservedOffset;
			return this;
		}

		public Builder setEpcLength(int epcLength) {
			inventoryModeEntity.epcLength = epcLength;
			return this;
		}

		public Builder setEpcOffset(int epcOffset) {
			inventoryModeEntity.epcOffset = epcOffset;
			return this;
		}

		public Builder setTidLength(int tidLength) {
			inventoryModeEntity.tidLength = tidLength;
			return this;
		}

		public Builder setTidOffset(int tidOffset) {
			inventoryModeEntity.tidOffset = tidOffset;
			return this;
		}

		public Builder setHexAccessPassword(String hexAccessPassword){
			inventoryModeEntity.hexAccessPassword = hexAccessPassword;
			return this;
		}

		/**
		 * Returns the same object the setters filled, not a copy: calling build twice gives one
		 * shared instance, and setter calls made after build still change the entity already
		 * returned.
		 */
		public InventoryModeEntity build() {
			return inventoryModeEntity;
		}
	}
}

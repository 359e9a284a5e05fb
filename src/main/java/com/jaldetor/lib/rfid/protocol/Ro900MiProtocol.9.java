package com.jaldetor.lib.rfid.protocol;

import com.jaldetor.lib.rfid.crypto.impl.suite.CryptoSuites;
import com.jaldetor.lib.rfid.type.PriorChallenge;
import com.jaldetor.lib.rfid.type.Settings;
import com.jaldetor.lib.rfid.vendor.chip.impinj.ProtocolScheduler;
import com.jaldetor.lib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Locale;

public class Ro900MiProtocol {
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int ACTION_3 = 3;
	public static final int ACTION_0 = 0;
	public static final int MODE_ONE_ALT = 1;
	private static final String TAG =
			"ProtocolIDRO900MI";
	private static final boolean DEBUG_ENABLED =
			true;
	public static final int DEFAULT_STATE = 2;
	private final HashSet<String> pendingKeys = new HashSet();
	private final Settings channelTable;

	public PriorChallenge readPriorChallenge() {
		String msg = "indyGetPriorChallenge()";
		LogUtil.log(3, true, "ProtocolIDRO900MI", msg);
		PriorChallenge r;
		if(!this.isConnected()) {
			r = null;
		} else {
			this.setState2(9);
			int written = this.readMacRegister(3586);
			String msg8;
			if(written <= 0) {
				msg8 = "Failed to write read register command for challenge message length!";
				LogUtil.log(3, true, "ProtocolIDRO900MI", msg8);
				this.setState2(0);
				r = null;
			} else {
				this.startIndyResponseThread(0L);
				int length = -32;
				if(this.getResultString() != null) {
					length = Integer.parseInt(this.getResultString());
				}

				if(length != -32) {
					boolean immediate = this.channelTable.isPriorChallengeImmediate();
					PriorChallenge challenge = new PriorChallenge();
					challenge.setImmediate(immediate);
					challenge.setLength(length);
					if(length == 0) {
						this.setState2(0);
						r = challenge;
						return r;
					}

					int wordCount = (length + 31) / 32;
					StringBuilder builder = new StringBuilder();

					for(int index = 0; index < wordCount; ++index) {
						this.setState2(9);
						int value = this.readMacRegister((short)(index + 3588));
						if(value <= 0) {
							String message = "Failed to write read register command for challenge message!";
							LogUtil.log(3, true, "ProtocolIDRO900MI", message);
							this.setState2(0);
							r = null;
							return r;
						}

						this.startIndyResponseThread(0L);
						value = -32;
						if(this.getResultString() != null) {
							value = Integer.parseInt(this.getResultString());
						}

						if(value == -32) {
							String message = "Failed to get the double words of challenge message! result=" + value;
							LogUtil.log(3, true, "ProtocolIDRO900MI", message);
							this.setState2(0);
							r = null;
							return r;
						}

						builder.append(String.format(Locale.US, "%08X", new Object[]{Integer.valueOf(value)}));
					}

					this.setState2(0);
					String w = builder.toString();
					LogUtil.log(3, true, "ProtocolIDRO900MI", "message=" + w);
					// Strip the hex digits that only pad the message to whole double words
					int m = (8 - (length + 3) / 4 % 8) % 8;
					String content = w.substring(0, w.length() - m);
					String message = "message(truncated)=" + content + " trailPaddingDigits=" + m;
					LogUtil.log(3, true, "ProtocolIDRO900MI", message);
					challenge.setMessage(content);
					message = "challenge: " + challenge.toString();
					LogUtil.log(3, true, "ProtocolIDRO900MI", message);
					r = challenge;
					return r;
				} else {
					String m1 = "Failed to get the length of challenge message! result=" + length;
					LogUtil.log(3, true, "ProtocolIDRO900MI", m1);
					this.setState2(0);
					r = null;
					return r;
				}
			}
		}

		return r;
	}

	public int getPriorChallengeState() {
		String msg = "indyGetPriorChallengeState()";
		LogUtil.log(3, true, "ProtocolIDRO900MI", msg);
		return this.channelTable.isPriorChallengeEnabled()?1:0;
	}

	public int setCryptoSuite(int cryptoSuiteIdx) {
		String msg = "indySetCryptoSuite() csi=" + cryptoSuiteIdx;
		LogUtil.log(3, true, "ProtocolIDRO900MI", msg);
		int l = CryptoSuites.validate((int)cryptoSuiteIdx, (boolean)false, (boolean)false);
		int r;
		if(l < 0) {
			r = -101;
		} else {
			this.channelTable.setCryptoSuite(cryptoSuiteIdx);
			r = 0;
		}

		return r;
	}

	public String getProductName() {
		short rn = 55;
		long header = this.readRegister(1, rn);
		String msg;
		boolean isString;
		if(header < 0L) {
			msg = null;
		} else {
			if((header >> 8 & 255L) != 3L) {
				isString = false;
			} else {
				isString = true;
			}

			if(!isString) {
				msg = null;
			} else {
				int wc = ((int)(255L & header) - 1) / 2;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String msg2;
				try {
					byte[] head = ByteBuffer.allocate(2).putShort((short)((int)(header >> 16 & 65535L))).array();
					baos.write(head, 0, head.length);

					for(int index = 0; index < wc; ++index) {
						long c = this.readRegister(1, index + 56);
						if(c >= 0L) {
							byte[] word = ByteBuffer.allocate(4).putInt((int)c).array();
							baos.write(word, 0, word.length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					msg2 = baos.toString("UTF-16").replace("\u0000", "").trim();
					LogUtil.log(3, true, "ProtocolIDRO900MI", "productName=" + msg2);
					msg = msg2;
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
		}

		return msg;
	}

	public int setLbtFallbackTime(int fallbackTime) {
		LogUtil.log(3, true, "ProtocolIDRO900MI", "indySetLbtFallbackTime()");
		this.setState2(10);
		int result = this.writeMacRegister(771, fallbackTime);
		this.setState2(0);
		return result <= 0 ? -1 : 0;
	}

	public String getProductSn() {
		short rn = 95;
		long header = this.readRegister(1, rn);
		String msg;
		boolean isString;
		if(header < 0L) {
			msg = null;
		} else {
			if((header >> 8 & 255L) != 3L) {
				isString = false;
			} else {
				isString = true;
			}

			if(!isString) {
				msg = null;
			} else {
				int wc = ((int)(255L & header) - 1) / 2;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String msg2;
				try {
					byte[] head = ByteBuffer.allocate(2).putShort((short)((int)(header >> 16 & 65535L))).array();
					baos.write(head, 0, head.length);

					for(int index = 0; index < wc; ++index) {
						long c = this.readRegister(1, index + 96);
						if(c >= 0L) {
							byte[] word = ByteBuffer.allocate(4).putInt((int)c).array();
							baos.write(word, 0, word.length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					msg2 = baos.toString("UTF-16").replace("\u0000", "").trim();
					LogUtil.log(3, true, "ProtocolIDRO900MI", "productSn=" + msg2);
					msg = msg2;
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
		}

		return msg;
	}

	public int setPriorAuthenticationState(int prevAuthState) {
		String msg = "indySetPriorAuthenticationState() state=" + prevAuthState;
		LogUtil.log(3, true, "ProtocolIDRO900MI", msg);
		if(prevAuthState != 0) {
			this.channelTable.setPriorAuthenticationEnabled(true);
		} else {
			this.channelTable.setPriorAuthenticationEnabled(false);
		}

		return 0;
	}

	public ProtocolScheduler getProtocolSchedulerInfo() {
		ProtocolScheduler cfg = null;
		LogUtil.log(3, true, "ProtocolIDRO900MI", "indyGetProtocolSchedulerInfo()");
		this.setState2(9);
		int value = this.readMacRegister(768);
		if(value == 0) {
			LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_REGULATORY_REGION.");
			return null;
		} else {
			this.startIndyResponseThread(0L);
			int success = -1;
			if(this.getResultString() != null) {
				success = Integer.parseInt(this.getResultString());
			}

			if(success == -1) {
				LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_REGULATORY_REGION.");
				return null;
			} else {
				int regulatoryRegion = success;
				this.setState2(9);
				int value1 = this.readMacRegister(769);
				if(value1 == 0) {
					LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_LBTCFG.");
					return null;
				} else {
					this.startIndyResponseThread(0L);
					int success1 = -1;
					if(this.getResultString() != null) {
						success1 = Integer.parseInt(this.getResultString());
					}

					if(success1 == -1) {
						LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_LBTCFG.");
						return null;
					} else {
						int lbtConfiguration = success1;
						this.setState2(9);
						int value2 = this.readMacRegister(771);
						if(value2 == 0) {
							LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_FTIME.");
							return null;
						} else {
							this.startIndyResponseThread(0L);
							int success2 = -1;
							if(this.getResultString() != null) {
								success2 = Integer.parseInt(this.getResultString());
							}

							if(success2 == -1) {
								LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_FTIME.");
								return null;
							} else {
								int fallbackTime = success2;
								this.setState2(9);
								int value3 = this.readMacRegister(774);
								if(value3 == 0) {
									LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON.");
									return null;
								} else {
									this.startIndyResponseThread(0L);
									int success3 = -1;
									if(this.getResultString() != null) {
										success3 = Integer.parseInt(this.getResultString());
									}

									if(success3 == -1) {
										LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON.");
										return null;
									} else {
										int txOnTime = success3;
										this.setState2(9);
										int value4 = this.readMacRegister(775);
										if(value4 == 0) {
											LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF.");
											return null;
										} else {
											this.startIndyResponseThread(0L);
											int success4 = -1;
											if(this.getResultString() != null) {
												success4 = Integer.parseInt(this.getResultString());
											}

											if(success4 == -1) {
												LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF.");
												return null;
											} else {
												int txOffTime = success4;
												this.setState2(9);
												int value5 = this.readMacRegister(778);
												if(value5 == 0) {
													LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_ADJCW.");
													return null;
												} else {
													this.startIndyResponseThread(0L);
													int success5 = -1;
													if(this.getResultString() != null) {
														success5 = Integer.parseInt(this.getResultString());
													}

													if(success5 == -1) {
														LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_ADJCW.");
														return null;

													} else {
														int adjustCarrierConfiguration = success5;
														this.setState2(9);
														int value6 = this.readMacRegister(780);
														if(value6 == 0) {
															LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
															return null;
														} else {
															this.startIndyResponseThread(0L);
															int success6 = -1;
															if(this.getResultString() != null) {
																success6 = Integer.parseInt(this.getResultString());
															}

															if(success6 == -1) {
																LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_ON_OVHD.");
																return null;
															} else {
																int txOnOverheadTime = success6;
																this.setState2(9);
																int value7 = this.readMacRegister(781);
																if(value7 == 0) {
																	LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
																	return null;
																} else {
																	this.startIndyResponseThread(0L);
																	int success7 = -1;
																	if(this.getResultString() != null) {
																		success7 = Integer.parseInt(this.getResultString());
																	}

																	if(success7 == -1) {
																		LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
																		return null;
																	} else {
																		int txOffOverheadTime = success7;
																		this.setState2(9);
																		int value8 = this.readMacRegister(782);
																		if(value8 == 0) {
																			LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_LBTRSSI.");
																			return null;
																		} else {
																			this.startIndyResponseThread(0L);
																			int success8 = -1;
																			if(this.getResultString() != null) {
																				success8 = Integer.parseInt(this.getResultString());
																			}

																			if(success8 == -1) {
																				LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_LBTRSSI.");
																				return null;
																			} else {
																				int lbtRssi = success8;
																				cfg = new ProtocolScheduler();
																				cfg.mRegulatoryRegion = regulatoryRegion;
																				cfg.mLbtConfiguration = lbtConfiguration;
																				cfg.mFallbackTime = fallbackTime;
																				cfg.mTxOnTime = txOnTime;
																				cfg.mTxOffTime = txOffTime;
																				cfg.mAdjustCarrierConfiguration = adjustCarrierConfiguration;
																				cfg.mTxOnOverheadTime = txOnOverheadTime;
																				cfg.mTxOffOverheadTime = txOffOverheadTime;
																				cfg.mLbtRssi = lbtRssi;
																				return cfg;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public int getAuthState() {
		return this.channelTable.getAuthState();
	}

	public int setPriorChallengeState(int prevChallengeState) {
		String msg = "indySetPriorChallengeState() state=" + prevChallengeState;
		LogUtil.log(3, true, "ProtocolIDRO900MI", msg);
		if(prevChallengeState != 0) {
			this.channelTable.setPriorChallengeEnabled(true);
		} else {
			this.channelTable.setPriorChallengeEnabled(false);
		}

		return 0;
	}

	public int getAuthMode() {
		return this.channelTable.getAuthMode();
	}

	public void setAuthMode(int mode) {
		this.channelTable.setAuthMode(mode);
	}

	public int getTxOffOverheadTime() {
		LogUtil.log(3, true, "ProtocolIDRO900MI", "indyGetTxOffOverheadTime()");
		this.setState2(9);
		int value = this.readMacRegister(781);
		int result;
		if(value == 0) {
			LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
			result = -1;
		} else {
			this.startIndyResponseThread(0L);
			result = -32;
			if(this.getResultString() != null) {
				result = Integer.parseInt(this.getResultString());
			}

			if(result == -32) {
				LogUtil.log(0, true, "ProtocolIDRO900MI", "Failed to read HST_PROTSCH_TXTIME_OFF_OVHD.");
			}
		}

		return result;
	}

	public int setAuthFlag(int authFlag) {
		this.channelTable.setAuthFlag(authFlag);
		return 0;
	}
}

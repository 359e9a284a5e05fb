package com.jaldetor.lib.error;

/**
 * <p>예외 클래스</p>
 * <p>에러 정의 클래스</p>
 */
@SuppressWarnings("serial")
public class LibraryException extends Exception {
	
}

/*
 * Plain holder for the settings database location and login, with each of the JDBC URL, user name
 * and password set and read through its own setter and getter.
 */
package com.ixriRia.Model;

/**
 * Where the settings database is and how to log in to it.
 */
public class DBDetails {

	private String jdbcURL;
	private String username;
	private String password;

	public String getJdbcURL() {
		return jdbcURL;
	}
	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}

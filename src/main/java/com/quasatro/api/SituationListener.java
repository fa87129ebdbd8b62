/*
 * Holds paging state, starting at page 0 with 10 items per page.
 */
package com.quasatro.api;

public class SituationListener
{
	int currentPage = 0;
	int pageSize = 10;
}

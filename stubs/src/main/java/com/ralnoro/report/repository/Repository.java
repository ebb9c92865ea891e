/*
 * Stand-in for the outside platform: the report repository (content entries kept in the metadata server); here
 * OMRRepository.
 */
package com.ralnoro.report.repository;

public interface Repository
{
}

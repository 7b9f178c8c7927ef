/*
 * Holds an ordered list of DEStudent objects loaded from, or saved to, a JSON array. It also
 * offers lookups by id and a search for the first unconfirmed student. load and loadDiary rebuild
 * the list by creating a new DEStudent per element and delegating to that student's matching load
 * method. save and saveDiary do the reverse with each student's save methods.
 */
package com.zalrato.parents.models;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public final class DEStudentList {
	
	private ArrayList<DEStudent> studentList;
	private DEServiceResponse serviceResponse;

	
	public DEStudentList(){
		this.studentList = new ArrayList<DEStudent>();
		this.serviceResponse = new DEServiceResponse(true);
	}


	/**
	 * The stored Integer is unboxed for the == comparison. The first matching student is returned,
	 * or null when none matches.
	 */
	public DEStudent getStudentById( int idStudent ){
		DEStudent studentSearched = null;

		for( DEStudent student: studentList ){

			if( student.getIdStudent() == idStudent ){
				studentSearched = student;
				break;
			}

		}

		return studentSearched;
	}

	final public DEServiceResponse getServiceResponse() {
	
		return this.serviceResponse;
	}
	
	final public void setServiceResponse( DEServiceResponse serviceResponse ) {
	
		this.serviceResponse = serviceResponse;
	}
	

	final public ArrayList<DEStudent> getList( ) {
		
		return this.studentList;
	}

	final public void setList( ArrayList<DEStudent> list) {
	
		this.studentList = list;
	}
	
	final public void add( DEStudent student ){
		
		this.studentList.add( student  );
	}

	/**
	 * Compares with equals, so a null id never matches and the method returns null.
	 */
	public DEStudent findByID( Integer idStudent ){
		for( DEStudent student: this.getList() ){
			if( student.getIdStudent().equals( idStudent ) ){
				return student;
			}
		}
		return null;
	}

	/**
	 * Returns the first student in list order whose isConfirmed is false, or null when every
	 * student is confirmed or the list is empty.
	 */
	public DEStudent findNextNotConfirmed(){
		for( DEStudent student: this.getList() ){
			if( !student.isConfirmed() ){
				return student;
			}
		}
		return null;
	}


	
	/**
	 * The list is cleared first, so the result replaces the earlier contents. If any element
	 * throws, the students loaded before it stay in the list.
	 */
	final public void load( JSONArray data ) throws Exception {
		
		this.studentList.clear();
		
		for( int i=0; i < data.length(); i++){
			DEStudent student = new DEStudent();
			student.load( data.getJSONObject(i) );
			
			this.add( student );
		}		
	}

	
	
	final public void loadDiary( JSONArray data ) throws Exception {
		
		this.studentList.clear();
		
		for( int i=0; i < data.length(); i++){
			DEStudent student = new DEStudent();
			student.loadDiary( data.getJSONObject(i) );
			
			this.add( student );
		}		
	}	
	

	/**
	 * The output array keeps the list order, one object per student as produced by DEStudent.save.
	 */
	final public JSONArray save( ) throws Exception {

		JSONArray data = new JSONArray();
		
		for( DEStudent student: this.getList() ){
			data.put( student.save() ) ;
		}
		
		return data;
	}


	final public JSONArray saveDiary( ) throws Exception {

		JSONArray data = new JSONArray();
		
		for( DEStudent student: this.getList() ){
			data.put( student.saveDiary() ) ;
		}
		
		return data;
	}
	
}

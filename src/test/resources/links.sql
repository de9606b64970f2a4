DROP TABLE IF EXISTS DEPT;
CREATE TABLE DEPT (id BIGINT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(10), name VARCHAR(50), manager VARCHAR(50), region VARCHAR(10));
DROP TABLE IF EXISTS MEMBER;
CREATE TABLE MEMBER (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), dept_code VARCHAR(10), region VARCHAR(10));
INSERT INTO DEPT (code, name, manager, region) VALUES ('IT', 'Information', 'Ivan', 'north'), ('HR', 'Human', 'Hana', 'south');
INSERT INTO MEMBER (name, dept_code, region) VALUES ('Ann', 'IT', 'north'), ('Bob', 'IT', 'south'), ('Cid', 'HR', 'south');
DROP TABLE IF EXISTS REGION;
CREATE TABLE REGION (id BIGINT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(10), country VARCHAR(50));
INSERT INTO REGION (code, country) VALUES ('north', 'Norway'), ('south', 'Spain');

#!/usr/bin/env bash
# Installs MariaDB where it is missing, starts it, and creates the test database and its user.
set -euo pipefail
if ! dpkg -s mariadb-server >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS inscribe;
CREATE USER IF NOT EXISTS 'inscribe'@'localhost' IDENTIFIED BY 'inscribe';
GRANT ALL PRIVILEGES ON inscribe.* TO 'inscribe'@'localhost';
SQL
